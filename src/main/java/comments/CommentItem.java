package comments;

/** One comment of an article, as the comments list answer gives it. */
public class CommentItem {

    private int id;
    private String title;
    private String name;
    private String comment;
    /**
     * The date is kept as the text the answer gives; it is not parsed here.
     */
    private String date;

    /**
     * This is a plain bean: text fields stay null and id stays 0 until set.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
