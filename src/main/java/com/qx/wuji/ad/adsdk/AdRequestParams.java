/*
 * Holds the values of one ad request, which AdRequestBuilder copies into the request JSON.
 * AdRequester sets the position, template, source, project id and version. The other fields keep
 * their initial values.
 */
package com.qx.wuji.ad.adsdk;

public class AdRequestParams {

    private int adPosition;
    private String template;
    private String from;
    private int orientation = 1;
    private String feedVersion = "1000";

    /**
     * No setter exists for type, limit or pos, so their getters always return 1, 1 and "1".
     */
    private int type = 1;
    private int limit = 1;

    private String pos = "1";
    private String defaultPosId = "03401002";

    /**
     * AdRequester replaces the default of 4 only when an AppRuntime instance exists.
     */
    private int projectVersion = 4;
    private String projectId;

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public int getLimit() {
        return limit;
    }

    public String getPos() {
        return pos;
    }

    public int getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(int projectVersion) {
        this.projectVersion = projectVersion;
    }
}
