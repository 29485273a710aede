/*
 * Maps one content item from JSON and derives display values from it. Which list holds the item's
 * material depends on its type: IMAGE items read images and text, while TEXT and QUESTION items
 * read blocks. getText, getTextBlock and getFirstImageBlock scan those lists and keep the first
 * hit in private fields, so later calls return the cached value.
 */
package com.pritatix.data;

import android.text.TextUtils;

import com.pritatix.util.Partner;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Content implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("text")
    public String text;

    @SerializedName("index_id")
    public int indexId;

    @SerializedName("images")
    public ArrayList<ArticleBlock> images = new ArrayList<ArticleBlock>();

    @SerializedName("channel_id")
    public int channelId;

    @SerializedName("channel_name")
    public String channelName;

    @SerializedName("channel")
    public Channel channel;

    @SerializedName("content_type")
    public ContentType type;

    @SerializedName("comments")
    public ArrayList<Comment> commentList;

    @SerializedName("blocks")
    public ArrayList<ArticleBlock> blocks = new ArrayList<ArticleBlock>();

    @SerializedName("title")
    public String title;

    /**
     * Cache for getTextBlock; stays null until a block with non-empty content is found.
     */
    private ArticleBlock textBlock;

    /**
     * Scans blocks for the first entry whose content is non-empty and keeps it; returns null when
     * blocks is null or empty or when no block has text, and in that last case the next call scans
     * again.
     */
    public ArticleBlock getTextBlock() {
        if (blocks != null && !blocks.isEmpty()) {
            if (textBlock == null) {
                for (ArticleBlock block : blocks) {
                    if (!TextUtils.isEmpty(block.content)) {
                        textBlock = block;
                        return textBlock;
                    }
                }
            } else {
                return textBlock;
            }
        }

        return null;
    }

    /**
     * Joins the type's web base, the id and the partner's string form, e.g. an IMAGE item with id
     * 7 gives the image base, then /7/, then the source and partner query.
     */
    public String getWebUrl(Partner partner) {

        return type.getWebUrl() + "/" + id + "/?source=android&partner=" + partner;
    }

    @SerializedName("create_time")
    public Date createTime;

    @SerializedName("creator")
    public User creator;

    @SerializedName("liked")
    public boolean liked;

    @SerializedName("count_likers")
    public int countLikers;

    @SerializedName("count_comments")
    public int countComments;

    /**
     * Two items are equal only when both id and type match; hashCode uses id alone, which stays
     * consistent because equal items always share an id.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof Content) {
            Content other = (Content) object;
            return this.id == other.id && this.type == other.type;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getQuestionURL() {
        return String.format("http://channel.example/h5/q%s", id);

    }

    public ArticleBlock image() {
        return this.images.isEmpty() ? null : images.get(0);
    }

    /**
     * Medium image URL of the first entry in images, or null when there is no image or it has no
     * medium size.
     */
    public String lastImageUrl() {
        ArticleBlock image = image();

        return image != null && image.mediumCategory != null ? image.mediumCategory.url : null;
    }

    private String mText = null;

    /**
     * IMAGE items use the text field; TEXT and QUESTION items use the first block with non-empty
     * content. A null result is not cached, so the search repeats on each call.
     */
    public String getText() {
        if (mText == null) {
            switch (type) {
                case IMAGE:
                    mText = text;
                    break;
                case TEXT:
                case QUESTION:
                    for (ArticleBlock block : blocks) {
                        if (!TextUtils.isEmpty(block.content)) {
                            mText = block.content;
                            break;
                        }
                    }
                    break;

            }

        }
        return mText;
    }

    private ArticleBlock mFirstImage = null;

    /**
     * Picks the first block carrying a medium image, from images for IMAGE items or from blocks
     * for TEXT and QUESTION; an empty or missing list returns null without caching.
     */
    public ArticleBlock getFirstImageBlock() {
        if (mFirstImage == null) {
            List<ArticleBlock> blocks;
            switch (type) {
                case IMAGE:
                    blocks = images;
                    break;
                case TEXT:
                case QUESTION:
                    blocks = this.blocks;
                    break;
                default:
                    blocks = null;
                    break;

            }
            if (blocks == null || blocks.isEmpty()) {
                return null;
            }
            for (ArticleBlock block : blocks) {
                if (block.mediumCategory != null) {
                    mFirstImage = block;
                    break;
                }
            }
        }

        return mFirstImage;
    }
}
