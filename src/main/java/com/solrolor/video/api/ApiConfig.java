/*
 * Server address constants: BASE_URL is the Retrofit base for default requests, while the other
 * URLs are full addresses made by appending query strings to BASE_URL.
 */
package com.solrolor.video.api;

public interface ApiConfig {

    /**
     * 基础URL, 使用时需加后缀
     */
    String BASE_URL = "https://www.video-site.example";

    /**
     * URL后缀
     */
    String URL_SUFFIX = "/api.php";

    /**
     * 产品
     */
    String URL_PRODUCT = BASE_URL + "/index.php?id=product";

    /**
     * 师资
     */
    String URL_TEACHER = BASE_URL + "/index.php?id=teacher";

    /**
     * 手机注册
     */
    String URL_REGISTER = BASE_URL + "/index.php?c=register";

    /**
     * 获取手机获取验证码
     */
    String URL_GET_PASS = BASE_URL + "/index.php?c=login&f=getpass";

    /**
     * 获取用户信息
     */
    String URL_MINE = BASE_URL + "/index.php?c=usercp&_noCache=0.1504500493";
}
