/*
 * Declares navigation and broadcast calls as annotated interface methods. Each @ActivityInfo
 * method names a target activity class, or an intent action for the camera entry, and takes the
 * launching Activity last. Each @Extra gives the key under which its argument is put on the
 * intent, and @RequestCode marks calls whose caller expects a result. @BroadcastInfo methods give
 * only an action string and extras. Keys are shared across targets, such as c for a Channel, c_id
 * for a channel id, con for a Content and u for a User, so receivers must read the same keys.
 */
package com.pritatix.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pritatix.app.AboutActivity;
import com.pritatix.app.BrowserActivity;
import com.pritatix.app.ChannelActivity;
import com.pritatix.app.ChatActivity;
import com.pritatix.app.ChatThreadsActivity;
import com.pritatix.app.ChooseSubjectActivity;
import com.pritatix.app.ContentActivity;
import com.pritatix.app.CreateChannelActivity;
import com.pritatix.app.CreateContentActivity;
import com.pritatix.app.CreateImageActivity;
import com.pritatix.app.CreateTextActivity;
import com.pritatix.app.EditPasswordActivity;
import com.pritatix.app.ExploreActivity;
import com.pritatix.app.FeedbackActivity;
import com.pritatix.app.FollowersActivity;
import com.pritatix.app.ForgetPasswordActivity;
import com.pritatix.app.LikersActivity;
import com.pritatix.app.LoginActivity;
import com.pritatix.app.MainActivity;
import com.pritatix.app.MyChannelsActivity;
import com.pritatix.app.NotificationsActivity;
import com.pritatix.app.PhotoActivity;
import com.pritatix.app.RegisterActivity;
import com.pritatix.app.SettingsActivity;
import com.pritatix.app.ShareWeiboActivity;
import com.pritatix.app.UserActivity;
import com.pritatix.app.UserProfileUpdateActivity;
import com.pritatix.app.explore.NearByActivity;
import com.pritatix.app.explore.RecommendChannelActivity;
import com.pritatix.app.explore.SubjectActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.data.Subject;
import com.pritatix.data.User;
import com.pritatix.image.ImageInfo;
import com.pritatix.jumper.ActivityInfo;
import com.pritatix.jumper.BroadcastInfo;
import com.pritatix.jumper.Extra;
import com.pritatix.jumper.RequestCode;

import java.util.HashMap;
import java.util.List;

public interface Jumper {

    // Channel
    @ActivityInfo(clz = CreateChannelActivity.class)
    void createChannelBySubject(@Extra("s") Subject subject, Activity activity);

    /**
     * Same target as createChannelBySubject, which puts a Subject under s. Here the Channel goes
     * under c and is marked option = true, so CreateChannelActivity has to check both keys.
     */
    @ActivityInfo(clz = CreateChannelActivity.class)
    void createChannel(@Extra(value = "c", option = true) Channel channel, Activity activity);

    @ActivityInfo(clz = NearByActivity.class)
    void viewNearByChannels(Activity activity);

    /**
     * Two overloads reach ChannelActivity: this one sends only an id under c_id, and the next
     * sends a full Channel under c. The activity must handle either key.
     */
    @ActivityInfo(clz = ChannelActivity.class)
    void viewChannel(@Extra("c_id") int channel_id, Activity activity);

    @ActivityInfo(clz = ChannelActivity.class)
    void viewChannel(@Extra("c") Channel channel, Activity activity);

    @ActivityInfo(clz = FollowersActivity.class)
    void viewFollowers(@Extra("c") Channel channel, Activity activity);

    @ActivityInfo(clz = AboutActivity.class)
    void aboutChannel(Activity activity);


    // Content
    @ActivityInfo(clz = ContentActivity.class)
    void viewContent(@Extra("con") Content content,
                     @Extra("u") User user,
                     @Extra("scroll_end") boolean scrollEnd,
                     @Extra("show_keyboard") boolean showKeyboardOnResume,
                     Activity activity);

    /**
     * Uses the same con key as viewContent.
     */
    @ActivityInfo(clz = LikersActivity.class)
    void viewLikers(@Extra("con") Content content, Activity activity);

    /**
     * Sends three string extras plus a request code, so the result returns to the caller's
     * onActivityResult.
     */
    @ActivityInfo(clz = ShareWeiboActivity.class)
    void shareToWeibo(@Extra("token") String token,
                      @Extra("weibo_text") String sharecontent,
                      @Extra("weibo_image") String path,
                      @RequestCode int requestCode,
                      Activity activity);


    // Create Channel Content
    @ActivityInfo(clz = CreateContentActivity.class)
    void createContent(Activity activity);

    @ActivityInfo(clz = CreateTextActivity.class)
    void createText(@Extra("c") Channel channel, Activity activity);

    /**
     * The key is the literal string ImageChooser.EXTRA_RESULT, dot included, and must match the
     * reader's key exactly.
     */
    @ActivityInfo(clz = CreateImageActivity.class)
    void createImage(@Extra("c") Channel channel,
                     @Extra("ImageChooser.EXTRA_RESULT") List<ImageInfo> images,
                     Activity activity);


    // Account
    @ActivityInfo(clz = EditPasswordActivity.class)
    public void editPassword(@Extra("url") String url, @Extra("header") HashMap<String, String> param, Activity activity);

    /**
     * register and forgetPassword carry only a url, while editPassword adds a HashMap under
     * header.
     */
    @ActivityInfo(clz = RegisterActivity.class)
    public void register(@Extra("url") String url, Activity activity);

    @ActivityInfo(clz = ForgetPasswordActivity.class)
    public void forgetPassword(@Extra("url") String url, Activity activity);

    @ActivityInfo(clz = LoginActivity.class)
    void login(Activity activity);


    // User Profile
    @ActivityInfo(clz = UserProfileUpdateActivity.class)
    void updateProfile(Activity from);

    /**
     * The overload above opens the same activity with no type and no result; this one adds both.
     */
    @ActivityInfo(clz = UserProfileUpdateActivity.class)
    void updateProfile(@Extra("type") String type, @RequestCode int requestCode, Activity from);

    @ActivityInfo(clz = MyChannelsActivity.class)
    void viewMyChannels(Activity activity);

    /**
     * Puts the User under u, the key that viewContent, chatWith and viewPhoto also use.
     */
    @ActivityInfo(clz = UserActivity.class)
    void viewUser(@Extra("u") User user, Activity activity);


    // Chat
    @ActivityInfo(clz = ChatActivity.class)
    void chatWith(@Extra("u") User partner, Activity activity);

    @ActivityInfo(clz = ChatThreadsActivity.class)
    void viewChatThread(Activity activity);


    // Explore
    @ActivityInfo(clz = ExploreActivity.class, defalutFlags = {Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void logoutAndExplore(Activity activity);

    /**
     * Opens the same ExploreActivity as logoutAndExplore but without its NEW_TASK and CLEAR_TASK
     * flags, so the existing back stack stays.
     */
    @ActivityInfo(clz = ExploreActivity.class)
    void exploreWorld(Activity activity);

    /**
     * The subject name and id travel as two plain extras, s_n and s_i, not as a Subject object.
     */
    @ActivityInfo(clz = SubjectActivity.class)
    void viewSubject(@Extra("s_n") String name,
                     @Extra("s_i") int id, Activity activity);

    /**
     * Started for a result with the given request code.
     */
    @ActivityInfo(clz = RecommendChannelActivity.class)
    void viewRecommendChannels(@RequestCode int reqCode, Activity activity);


    // View
    @ActivityInfo(clz = PhotoActivity.class)
    void viewPhoto(@Extra("url") String url,
                   @Extra("con") Content content,
                   @Extra("u") User user,
                   Activity activity);

    /**
     * Overload with only a url; the three-argument form above adds a Content and a User under con
     * and u.
     */
    @ActivityInfo(clz = PhotoActivity.class)
    void viewPhoto(@Extra("url") String url, Activity activity);

    @ActivityInfo(clz = BrowserActivity.class)
    void browse(@Extra("url") String url, Activity activity);


    // Choose and choose image
    @ActivityInfo(action = MediaStore.ACTION_IMAGE_CAPTURE)
    void showCamera(@Extra("output") Uri fileUri, @RequestCode int code, Activity activity);

    @ActivityInfo(clz = ChooseSubjectActivity.class)
    void chooseSubject(@RequestCode int reqCode, Activity activity);

    @ActivityInfo(clz = FeedbackActivity.class)
    void feedback(Activity activity);

    @ActivityInfo(clz = NotificationsActivity.class)
    void viewNotification(Activity activity);

    /**
     * NEW_TASK with CLEAR_TASK ends the current task, so MainActivity starts as its root.
     * CLEAR_TASK exists only from API 11, hence the TargetApi mark.
     */
    @ActivityInfo(clz = MainActivity.class, defalutFlags = {Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void viewMain(Activity activity);

    @ActivityInfo(clz = SettingsActivity.class)
    void gotoSetting(Activity activity);


    /**
     * Broadcasts take no Activity argument, and this one sends its action with no extras.
     */
    @BroadcastInfo(value = "action_notification")
    void broadcastNotification();

    /**
     * Create and update both send the full Channel under c.
     */
    @BroadcastInfo(value = "action_channel_create")
    void broadcastCreateChannel(@Extra("c") Channel channel);

    @BroadcastInfo(value = "action_channel_update")
    void broadcastUpdateChannel(@Extra("c") Channel channel);

    /**
     * Delete, follow and unfollow send only the channel id under c_id.
     */
    @BroadcastInfo(value = "action_channel_delete")
    void broadcastDeleteChannel(@Extra("c_id") int channel_id);

    @BroadcastInfo(value = "action_channel_follow")
    void broadcastFollowChannel(@Extra("c_id") int channel_id);

    @BroadcastInfo(value = "action_channel_unfollow")
    void broadcastUnfollowChannel(@Extra("c_id") int channel_id);

    /**
     * The only broadcast with two extras: the new Content under con and its Channel under c.
     */
    @BroadcastInfo(value = "action_content_create")
    void broadcastCreateContent(@Extra("con") Content content,
                             @Extra("c") Channel channel);

    /**
     * Carries the Content under con, not the new comment; comment delete does the same.
     */
    @BroadcastInfo(value = "action_comment_create")
    void broadcastCreateComment(@Extra("con") Content content);

    @BroadcastInfo(value = "action_content_delete")
    void broadcastDeleteContent(@Extra("con") Content content);


    /**
     * Like and unlike send the whole Content under con.
     */
    @BroadcastInfo(value = "action_content_like")
    void broadcastLikeContent(@Extra("con") Content content);

    @BroadcastInfo(value = "action_content_unlike")
    void broadcastUnlikeContent(@Extra("con") Content content);

    @BroadcastInfo(value = "action_comment_delete")
    void broadcastDeleteComment(@Extra("con") Content content);

    /**
     * The action string is action_user_out. Like this one, login and profile update carry no
     * extras.
     */
    @BroadcastInfo(value = "action_user_out")
    void broadcastUserLogout();

    @BroadcastInfo(value = "action_user_login")
    void broadcastUserLogin();

    @BroadcastInfo(value = "action_profile_update")
    void broadcastUpdateProfile();

}
