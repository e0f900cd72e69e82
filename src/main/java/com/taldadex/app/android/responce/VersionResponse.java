/*
 * Response whose data describes one version: its name, number, download link, timestamps and a
 * forcedUpdate boolean.
 */
package com.taldadex.app.android.responce;

public class VersionResponse extends BaseResponce {

    public Version data ;

     public  class Version {
         public String versionName;
         public String downloadLink;
         public String createdAt;
         public String updatedAt;
         public String id;
         public String versionNo;
         public boolean forcedUpdate;

        }

}
