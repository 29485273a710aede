/*
 * Declares the app's server calls as annotated interface methods, each bound to an HTTP method and
 * a url template in @ApiInfo. @ApiParams arguments fill the %s slots of the template, @Params
 * arguments become named request parameters, and @PostEntity arguments become typed body parts.
 * List calls name in arrays the response key that holds the items. defaultArgs adds fixed
 * name/value pairs, so most paged calls send count 20 and callers vary only start.
 */
package com.pritatix.base;

import com.pritatix.api.HttpMethod;
import com.pritatix.api.PostEntityType;
import com.pritatix.api.annotation.ApiInfo;
import com.pritatix.api.annotation.ApiParams;
import com.pritatix.api.annotation.Params;
import com.pritatix.api.annotation.PostEntity;
import com.pritatix.data.Channel;
import com.pritatix.data.Comment;
import com.pritatix.data.Content;
import com.pritatix.data.ContentType;
import com.pritatix.data.ExploreRecommend;
import com.pritatix.data.Message;
import com.pritatix.data.MessageThread;
import com.pritatix.data.Subject;
import com.pritatix.data.TimeLine;
import com.pritatix.data.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

public interface ChannelAPI {

	/* Timeline */
	@ApiInfo(method = HttpMethod.GET, url = "user/%s/home_timeline")
    TimeLine getHomeTimeLine(@ApiParams int user_id, @Params("max_id") int max_id, @Params("count") int count);

    /**
     * There is no arrays key, so the whole response maps to one ExploreRecommend.
     */
    @ApiInfo(method = HttpMethod.GET, url = "explore/recommends")
    ExploreRecommend getExploreRecommends();

    /**
     * Same endpoint as the next overload, but without the sort parameter.
     */
    @ApiInfo(arrays = "channels", method = HttpMethod.GET, url = "explore/subject/%s/channels")
    ArrayList<Channel> getExploreSubjectChannels(@ApiParams int subject_id, @Params("start") int start);

    /**
     * sort is passed as ExploreChannelsSort, whose toString gives the lowercase name.
     */
    @ApiInfo(arrays = "channels", method = HttpMethod.GET, url = "explore/subject/%s/channels")
    ArrayList<Channel> getExploreSubjectChannels(@ApiParams int subject_id, @Params("sort") ExploreChannelsSort sort, @Params("start") int start);

    /**
     * Here sort is a free string instead of the enum, and defaultArgs fixes count at 20.
     */
    @ApiInfo(arrays = "contents", defaultArgs = { "count", "20" }, method = HttpMethod.GET, url = "explore/subject/%s/contents")
    ArrayList<Content> getExploreSubjectContents(@ApiParams int subject_id, @Params("sort") String sort, @Params("start") int start);

    /**
     * Neither nearby call takes a location argument; only start varies.
     */
    @ApiInfo(arrays = "channels", defaultArgs = { "count", "20" }, method = HttpMethod.GET, url = "explore/nearby_channels")
    ArrayList<Channel> getNearbyChannels(@Params("start") int start);

    @ApiInfo(arrays = "contents", defaultArgs = { "count", "20" }, method = HttpMethod.GET, url = "explore/nearby")
    ArrayList<Content> getNearbyContents(@Params("start") int start);

    @ApiInfo(arrays = "subjects", method = HttpMethod.GET, url = "subjects")
    ArrayList<Subject> getSubjects();

    /* Channel */
    @ApiInfo(method = HttpMethod.GET, url = "channel/%s")
    Channel getChannel(@ApiParams int channel_id);

    /**
     * Follow and unfollow differ only in the last path segment, and both return nothing.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/follow")
    void followChannel(@ApiParams int channel_id);

    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/unfollow")
    void unfollowChannel(@ApiParams int channel_id);

    @ApiInfo(defaultArgs = { "count", "20" }, arrays = "users", method = HttpMethod.GET, url = "channel/%s/followers")
    ArrayList<User> getChannelFollowers(@ApiParams int channel_id, @Params("start") int start);

    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/delete")
    void deleteChannel(@ApiParams int channel_id);

    @ApiInfo(defaultArgs = { "count", "20" }, arrays = "contents", method = HttpMethod.GET, url = "channel/%s/contents")
    ArrayList<Content> getChannelContents(@ApiParams int channel_id, @Params("start") int start);

    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/create_image")
    Content createContentImage(@ApiParams int cid,
                                      @PostEntity(name = "text", type = PostEntityType.TEXT) String text,
                                      @PostEntity(name = "image", type = PostEntityType.IMAGE) String filePath);

    /**
     * Text-only content uses a plain parameter instead of post entities.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/create_text")
    Content createContentText(@ApiParams int cid, @Params("text") String text);

    /**
     * Takes the same name and subject_id fields that updateChannel sends, but has no channel id in
     * the path.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/create")
    Channel createChannel(@Params("name") String name, @Params("subject_id") int subject_id);

    /* Message */
    @ApiInfo(method = HttpMethod.POST, url = "chat/thread/%s/read")
    void readMessage(@ApiParams int thread_id, @Params("last_read_id") int last_read_id);

    /**
     * Each message call puts the thread id in the path.
     */
    @ApiInfo(method = HttpMethod.POST, url = "chat/thread/%s/create_message")
    Message sendMessage(@ApiParams int thread_id, @Params("content") String content);

    @ApiInfo(defaultArgs = { "count", "20" }, arrays = "messages", method = HttpMethod.GET, url = "chat/thread/%s/messages")
    ArrayList<Message> getThreadMessages(@ApiParams int thread_id, @Params("start") int start);

    /**
     * Takes no paging arguments.
     */
    @ApiInfo(arrays = "threads", method = HttpMethod.GET, url = "chat/threads")
    ArrayList<MessageThread> getMessageThreads();

    /* User */
    @ApiInfo(method = HttpMethod.GET, url = "user/%s")
    User getUser(@ApiParams long user_id);

    /**
     * Shares its endpoint with updateUserAvatar. This one sends three text parameters, and that
     * one sends a single IMAGE entity named avatar.
     */
    @ApiInfo(method = HttpMethod.POST, url = "user/update_profile")
    User updateUser(@Params("name") String name, @Params("intro") String intro, @Params("gender") String gender);

    @ApiInfo(method = HttpMethod.POST, url = "user/update_profile")
    User updateUserAvatar(@PostEntity(name = "avatar", type = PostEntityType.IMAGE) String path);

    @ApiInfo(arrays = "channels", defaultArgs = { "count", "20" }, method = HttpMethod.GET, url = "user/%s/welcome_channels")
    ArrayList<Channel> getWelcomeChannels(@ApiParams int user_id, @Params("start") int start);

    @ApiInfo(arrays = "channels", defaultArgs = { "count", "20" }, method = HttpMethod.GET, url = "user/%s/followed_channels")
    ArrayList<Channel> getFollowedChannels(@ApiParams int user_id, @Params("start") int start);

    /**
     * defaultArgs holds two pairs, start 0 and count 999, so this call has no paging arguments of
     * its own.
     */
    @ApiInfo(arrays = "channels", defaultArgs = { "start", "0", "count", "999" }, method = HttpMethod.GET, url = "user/%s/created_channels")
    ArrayList<Channel> getCreatedChannels(@ApiParams int user_id);

    /* Content */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/%s/%s/like")
    void likeContent(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id);

    /**
     * Like calls build the path from the channel id, the ContentType and the content id, in that
     * order.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/%s/%s/unlike")
    void unlikeContent(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id);

    @ApiInfo(defaultArgs = { "count", "20" }, arrays = "users", method = HttpMethod.GET, url = "channel/%s/%s/%s/likers")
    ArrayList<User> getContentLikers(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id, @Params("start") int start);

    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/%s/%s/delete")
    void deleteContent(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id);

    /**
     * Comments take no start, unlike the likers list above.
     */
    @ApiInfo(arrays = "comments", method = HttpMethod.GET, url = "channel/%s/%s/%s/comments")
    ArrayList<Comment> getComments(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id);

    /**
     * This overload adds ref_comment_id; the next one sends the text only.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/%s/%s/create_comment")
    Comment createComment(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id, @Params("text") String text, @Params("ref_comment_id") int ref_id);

    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/%s/%s/create_comment")
    Comment createComment(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id, @Params("text") String text);

    /**
     * The comment id goes as a parameter, not in the path.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/%s/%s/delete_comment")
    void deleteComment(@ApiParams(0) int channel_id, @ApiParams(1) ContentType type, @ApiParams(2) int content_id, @Params("comment_id") int comment_id);

    /**
     * Same fields as createChannel, with the channel id in the path.
     */
    @ApiInfo(method = HttpMethod.POST, url = "channel/%s/update")
    Channel updateChannel(@ApiParams int channel_id, @Params("name") String name, @Params("subject_id") int subject_id);

    /**
     * Items come back as org.json JSONObject, while the share call returns Gson's JsonObject.
     */
    @ApiInfo(arrays = "notifications", defaultArgs = { "count", "20" }, method = HttpMethod.GET, url = "notification")
    ArrayList<JSONObject> getNotifications(@Params("start") int start);


    /**
     * Sets its own host and a fixed qtype pair. Parameter and entity names differ: label is sent
     * as user, and description as content.
     */
    @ApiInfo(method = HttpMethod.POST, host = "http://help.talderex.com/", url = "help/api/questions", defaultArgs = {"qtype", "81"})
    void feedBack(@PostEntity(name = "user", type = PostEntityType.TEXT) String label,
                  @PostEntity(name = "title", type = PostEntityType.TEXT) String title,
                  @PostEntity(name = "content", type = PostEntityType.TEXT) String description,
                  @PostEntity(name = "version", type = PostEntityType.TEXT) String version);

    /**
     * Also overrides the host; url and title are sent as rec_url and rec_title.
     */
    @ApiInfo(method = HttpMethod.POST, host = "https://api.talderex.com/v2/", url = "lifestream/statuses")
    JsonObject shareToDouban(@PostEntity(name = "text", type = PostEntityType.TEXT) String text,
                          @PostEntity(name = "rec_url", type = PostEntityType.TEXT) String url,
                          @PostEntity(name = "rec_title", type = PostEntityType.TEXT) String title);

    enum ExploreChannelsSort {
        LATEST, EXPLORE;

        @Override
        public String toString() {
            // Lowercases the constant name; for example, LATEST gives latest and EXPLORE gives
            // explore.
            return super.toString().toLowerCase();
        }
    }
}
