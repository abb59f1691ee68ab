/*
 * Mutable bean filled through setters with the latest release's number, name, time, change notes
 * and download address. No logic lives here, and a field never set stays 0 or null.
 */
package dorvidor.app.pureweather.entity;

/**
 * 服务器上的最新版本信息
 */
public class LatestVersion {

    /**
     * The integer form of the version, which is the field that can be compared numerically.
     * versionName is kept only as text.
     */
    private int versionCode;
    private String versionName;
    private String updateTime;
    private String changelog;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
