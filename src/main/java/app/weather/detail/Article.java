package app.weather.detail;

/**
 * One article of the news lists and article screens, as the server describes it. Comments and likes
 * are allowed unless the server says otherwise; after a like has been sent the article counts it and
 * takes no second one.
 */
public class Article {

    private int articleId;
    private String title;
    /**
     * The article type and the alert type stay null until they are set.
     */
    private ArticleType articleType;
    private AlertType alertType;
    private boolean hasHtml;
    private String smallImage;
    private String imageText;
    private String image;
    private String shortText;
    private String text;
    private String video;
    private String date;
    private String source;
    private String country;
    private String subcategory;
    /**
     * Starts empty so callers can loop without a null check. Passing null to setSecondaryImages
     * undoes that.
     */
    private String[] secondaryImages = new String[0];
    private int commentsCount;
    private int likesCount;
    private boolean commentAllowed = true;
    private boolean likeAllowed = true;
    private ArticleListener listener;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArticleType getArticleType() {
        return articleType;
    }

    public void setArticleType(ArticleType articleType) {
        this.articleType = articleType;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    /** True when the article is a web page (its "html" address is not empty). */
    public boolean hasHtml() {
        // Returns the stored flag, set only through setHasHtml.
        return hasHtml;
    }

    public void setHasHtml(boolean hasHtml) {
        this.hasHtml = hasHtml;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    /** The article text; the list answers carry none, the article screens load it themselves. */
    public String getText() {
        return text;
    }

    /** The video id of a VIDEO article; the list answers carry it. */
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    /**
     * Returns the array itself, so changes made by the caller change the article.
     */
    public String[] getSecondaryImages() {
        return secondaryImages;
    }

    public void setSecondaryImages(String[] secondaryImages) {
        this.secondaryImages = secondaryImages;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        // Replaces the count outright, including any like that onLikeSent has added.
        this.likesCount = likesCount;
    }

    public boolean isCommentAllowed() {
        return commentAllowed;
    }

    public void setCommentAllowed(boolean commentAllowed) {
        this.commentAllowed = commentAllowed;
    }

    public boolean isLikeAllowed() {
        return likeAllowed;
    }

    public void setLikeAllowed(boolean likeAllowed) {
        this.likeAllowed = likeAllowed;
    }

    /** The screen showing this article. */
    public void attachTo(ArticleListener listener) {
        this.listener = listener;
    }

    /** Called once the like request has been answered: the like is counted and no second one is taken. */
    public void onLikeSent() {
        // Call this only for a like sent while isLikeAllowed was true, because every call adds
        // one.
        likesCount++;
        likeAllowed = false;
    }
}
