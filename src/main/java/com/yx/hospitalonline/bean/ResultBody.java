package com.yx.hospitalonline.bean;

/**
 * Envelope of every service call answer (RestApi.Param). data is Base64 text of the gzipped JSON
 * answer; callers decode it with DESCoder.decryptBASE64 and GzipUtil.unCompress, then parse it into
 * a BaseResult subclass.
 */
public class ResultBody {

    private String data;

    public ResultBody() {
    }

    public ResultBody(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
