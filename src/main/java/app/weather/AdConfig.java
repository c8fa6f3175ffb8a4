package app.weather;

/**
 * The server's ad and feature settings as the splash screen copies them from MapData; the presenter
 * hands it to the screens (AppSettings.getAdConfig).
 */
public class AdConfig {
    /**
     * Every field stays null (0 for the int fields) until the splash screen calls its setter, so
     * readers must allow for both.
     */
    private String date;
    private String ad;
    private String adSmall;
    private String prem;
    private String adBig;
    private String adArticles;
    /**
     * This is a primitive, so a value the server never sent reads as 0, not as unset.
     */
    private int actionsAdTrigger;
    private String season;
    private String fanBig;
    private String adLaunch;
    private String fLaunch;
    /**
     * Unlike the int fields this one is boxed, so an absent value stays null. Unboxing it without
     * a check throws NullPointerException.
     */
    private Integer adLaunchTimeout;
    private String bigAddId;
    private String bigAdPriority;
    private String alertText;
    private String alertTextForeign;
    private String waves;
    private String gmaps;
    private String im;
    private String gmapsLimits;
    /**
     * Stays 0 when no count was set.
     */
    private int daysNumber;
    private String appId;
    private String articleBigRectangleBanner;
    private String articleListRectangle;
    private String articleTopBanner;
    private String mainPageBannerBottom;
    private String pop;
    private String rh;
    private String uv;

    /** Ad unit of the article top rectangle (server ARTICLE_TOP_BANNER); null when the server sends none. */
    public String getAdUnitId() {
        return articleTopBanner;
    }

    /** Ad unit of the article list rectangle (server ARTICLE_LIST_RECTANGLE). */
    public String getBlockId() {
        return articleListRectangle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setAdSmall(String adSmall) {
        this.adSmall = adSmall;
    }

    public void setPrem(String prem) {
        this.prem = prem;
    }

    public void setAdBig(String adBig) {
        this.adBig = adBig;
    }

    public void setAdArticles(String adArticles) {
        this.adArticles = adArticles;
    }

    public void setActionsAdTrigger(int actionsAdTrigger) {
        this.actionsAdTrigger = actionsAdTrigger;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setFanBig(String fanBig) {
        this.fanBig = fanBig;
    }

    public void setAdLaunch(String adLaunch) {
        this.adLaunch = adLaunch;
    }

    public void setFLaunch(String fLaunch) {
        this.fLaunch = fLaunch;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setAdLaunchTimeout(Integer adLaunchTimeout) {
        this.adLaunchTimeout = adLaunchTimeout;
    }

    public void setBigAddId(String bigAddId) {
        this.bigAddId = bigAddId;
    }

    public void setBigAdPriority(String bigAdPriority) {
        this.bigAdPriority = bigAdPriority;
    }

    public void setAlertText(String alertText) {
        this.alertText = alertText;
    }

    public void setAlertTextForeign(String alertTextForeign) {
        this.alertTextForeign = alertTextForeign;
    }

    public void setWaves(String waves) {
        this.waves = waves;
    }

    public void setGmaps(String gmaps) {
        this.gmaps = gmaps;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public void setGmapsLimits(String gmapsLimits) {
        this.gmapsLimits = gmapsLimits;
    }

    public void setDaysNumber(int daysNumber) {
        this.daysNumber = daysNumber;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setArticleBigRectangleBanner(String articleBigRectangleBanner) {
        this.articleBigRectangleBanner = articleBigRectangleBanner;
    }

    public void setArticleListRectangle(String articleListRectangle) {
        this.articleListRectangle = articleListRectangle;
    }

    public void setArticleTopBanner(String articleTopBanner) {
        this.articleTopBanner = articleTopBanner;
    }

    public void setMainPageBannerBottom(String mainPageBannerBottom) {
        this.mainPageBannerBottom = mainPageBannerBottom;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public void setRh(String rh) {
        this.rh = rh;
    }

    public void setUv(String uv) {
        this.uv = uv;
    }
}
