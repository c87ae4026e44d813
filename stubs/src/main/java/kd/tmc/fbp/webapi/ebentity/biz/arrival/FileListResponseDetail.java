// Stand-in for the treasury library's per-file download result of an arrival query, read by fastjson.
package kd.tmc.fbp.webapi.ebentity.biz.arrival;

public class FileListResponseDetail {
    private boolean downLoad;

    public boolean getDownLoad() {
        return downLoad;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }
}
