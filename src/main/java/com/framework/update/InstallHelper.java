/*
 * Installs an APK through a superuser shell and copies files byte for byte, reporting problems
 * only through logs. install writes a pm install -r command and an exit to an su process, waits
 * for it, then reads its error stream to decide the result. copyFile streams one file into another
 * path and does nothing when the source does not exist.
 */
package com.framework.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class InstallHelper {

    // Installs the APK silently through a root shell; "Failure" on stderr means it failed.
    public boolean install(String apkPath) {
        DataOutputStream os = null;
        BufferedReader errorStream = null;
        boolean result = false;
        try {
            // Needs an su binary; if exec throws, the catch logs it and the method returns false.
            Process process = Runtime.getRuntime().exec("su");
            Log.d("apkinstall", "install 111 ");
            os = new DataOutputStream(process.getOutputStream());
            // The path is wrapped in single quotes with each inner quote rewritten, e.g. a'b
            // becomes 'a'\''b', so the shell reads it literally; -r replaces an existing install.
            String command = "pm install -r '" + String.valueOf(apkPath).replace("'", "'\\''") + "'\n";
            os.write(command.getBytes(Charset.forName("utf-8")));
            os.flush();
            // The exit ends the root shell so that waitFor can return.
            os.writeBytes("exit\n");
            os.flush();

            process.waitFor();
            // The exit code is ignored; empty stderr counts as success.
            errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String msg = "";
            String line = null;
            while ((line = errorStream.readLine()) != null) {
                // Lines are joined without separators before the Failure check.
                msg = msg + line;
            }
            Log.d("apkinstall", "install msg is " + msg);
            if (msg.contains("Failure")) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            Log.e("apkinstall", e.getMessage(), e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
                Log.e("apkinstall", e.getMessage(), e);
            }
        }

        Log.d("apkinstall", "install result : " + result);
        return result;
    }

    public void copyFile(String oldPath, String newPath) {
        Log.d("apkinstall", "copyFile oldPath : " + oldPath + ",newPath : " + newPath);
        try {
            // bytesum is a running total that is only printed and never returned.
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            Log.d("apkinstall", "copyFile oldfile exist : " + oldfile.exists() + ",can read: " + oldfile.canRead());

            if (oldfile.exists()) {
                Log.d("apkinstall", "copyFile -------");
                // try-with-resources closes both streams even when a read or write fails; an
                // existing target file is truncated and overwritten.
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    // read returns -1 at end of file and may fill less than the whole buffer,
                    // hence the byteread length on write.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so the caller cannot tell a failed copy from a
            // successful one.
            Log.d("apkinstall", "复制单个文件操作出错:" + e.toString());
            e.printStackTrace();
        }
    }
}
