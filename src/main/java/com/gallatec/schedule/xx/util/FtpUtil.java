/*
 * Uploads one local file with Apache Commons Net, using the host, port, user and password in
 * Consts. It works in binary and passive mode and creates the remote directory path when it is
 * missing. The call blocks on the network. listener.onLoadOver runs once in the finally block
 * whether login fails, the upload fails or it succeeds, so the listener must not be null.
 */
package com.gallatec.schedule.xx.util;

import com.gallatec.schedule.xx.view.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 上传文件到 Consts 中配置的 FTP 服务器
 */
public class FtpUtil {

    public interface upLoadListrner {
        /** 上传结束（无论成功与否） */
        void onLoadOver();
    }

    /**
     * 把 localPath 上传为 remoteDir 目录下的 name，目录不存在时逐级创建
     */
    public static void ftpUpload(String remoteDir, String name, String localPath, upLoadListrner listener) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(Consts.FTP_HOST, Consts.FTP_PORT);
            if (!ftp.login(Consts.FTP_USER, Consts.FTP_PASSWORD)) {
                Logger.e("ftp login failed: " + ftp.getReplyString());
                return;
            }
            // Binary type sends the file's bytes unchanged; passive mode makes the client open the
            // data connections.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // If the whole path already exists, this goes there in one step. Otherwise it walks
            // the parts: for "logs/tv", cd logs fails, so it makes logs and enters it, then does
            // the same for tv. A leading slash gives an empty first part, which is skipped.
            if (!ftp.changeWorkingDirectory(remoteDir)) {
                for (String dir : remoteDir.split("/")) {
                    if (dir.length() > 0 && !ftp.changeWorkingDirectory(dir)) {
                        ftp.makeDirectory(dir);
                        ftp.changeWorkingDirectory(dir);
                    }
                }
            }
            InputStream in = new FileInputStream(localPath);
            try {
                // storeFile's true or false is only logged; it does not change what happens next.
                Logger.e("ftp upload " + name + ": " + ftp.storeFile(name, in));
            } finally {
                in.close();
            }
            ftp.logout();
        } catch (Exception e) {
            Logger.e("ftp upload failed", e);
        } finally {
            // Runs even after the failed-login return, which skips logout.
            try {
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            } catch (Exception e) {
                Logger.e("ftp disconnect failed", e);
            }
            listener.onLoadOver();
        }
    }
}
