package com.melsadex.join.homed.entity;

import java.util.List;

/**
 * A comment placed in the reply tree that the comment screens build from a flat comment_list.
 */
public class CommentChild {
    private CommentListObject.CommentListItem commentInfo;
    private CommentChild parent;
    private List<CommentChild> children;
    /** Replies fetched for this comment when it is opened. */
    public List<CommentListObject.CommentListItem> childComments;
    /** True once the replies are fetched and shown in full. */
    public boolean isAnnualLoadingFinished;

    public CommentListObject.CommentListItem getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentListObject.CommentListItem commentInfo) {
        this.commentInfo = commentInfo;
    }

    public CommentChild getParent() {
        return parent;
    }

    public void setParent(CommentChild parent) {
        this.parent = parent;
    }

    public List<CommentChild> getChildren() {
        return children;
    }

    public void setChildren(List<CommentChild> children) {
        this.children = children;
    }
}
