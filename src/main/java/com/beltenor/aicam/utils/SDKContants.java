/*
 * Holds server endpoint addresses in static fields that init fills in, plus numeric request IDs.
 * The address fields stay null until init runs; init does not use its context argument.
 */
package com.beltenor.aicam.utils;

import android.content.Context;

public class SDKContants {
    public static String DOMAIN_UPGRADE_URL;   //升级地址
    public static String DOMAIN_CHECKUUID_URL;
    public static String DOMAIN_UPGRADE_BACKUP_URL;   //升级备份域名
    public static String DOMAIN_CHECKUUID_BACKUP_URL;
    public static String DOMAIN_UPLOAD_CRASH;
    public static String DOMAIN_UPLOAD_BACKUP_CRASH;
    /**
     * Fixed IDs 1 to 3; nothing in this class reads them.
     */
    public static final int ID_UPGRADE = 0x01;
    public static final int ID_CHECKUUID = 0x02;
    public static final int ID_UPLOAD_CRASH = 0x03;

    public static void init(Context context){
        DOMAIN_UPGRADE_URL = "http://www.camserver.example:9091/cms/clientUser!upgrade?";
        DOMAIN_CHECKUUID_URL = "http://www.camserver.example:9091/cms/uuid!check?";
        DOMAIN_UPGRADE_BACKUP_URL = "http://www.camserver-backup.example:9091/cms/clientUser!upgrade?";
        DOMAIN_CHECKUUID_BACKUP_URL = "http://www.camserver-backup.example:9091/cms/uuid!check?";
        DOMAIN_UPLOAD_CRASH = "http://www.camserver.example:9091/cms/fileUpload!upload?";
        DOMAIN_UPLOAD_BACKUP_CRASH = "http://www.camserver.example:9091/cms/fileUpload!upload?";
    }
}
