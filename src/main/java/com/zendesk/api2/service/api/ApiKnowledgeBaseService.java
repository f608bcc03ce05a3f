/*
 * Declares the authenticated knowledge-base reads: categories, forums in a category, a forum by
 * id, topics in a forum, a topic by id, and a topic's comments. Each nested listing is keyed by
 * the id of its parent in the path: forums by category, topics by forum and comments by topic. The
 * listings take a page number, which is always sent because it is a primitive int.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.CategoriesWrapper;
import com.zendesk.api2.model.internal.ForumWrapper;
import com.zendesk.api2.model.internal.ForumsWrapper;
import com.zendesk.api2.model.internal.TopicCommentWrapper;
import com.zendesk.api2.model.internal.TopicWrapper;
import com.zendesk.api2.model.internal.TopicsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiKnowledgeBaseService {

    @GET("/api/v2/categories.json")
    ZendeskTask<CategoriesWrapper> getCategories(@Header("Authorization") String authenticationToken, @Query("page") int page);

    @GET("/api/v2/forums/{forumId}.json")
    ZendeskTask<ForumWrapper> getForumById(@Header("Authorization") String authenticationToken, @Path("forumId") long forumId);

    @GET("/api/v2/categories/{categoryId}/forums.json")
    ZendeskTask<ForumsWrapper> getForumsByCategoryId(@Header("Authorization") String authenticationToken,
                                                     @Path("categoryId") long categoryId,
                                                     @Query("page") int page);

    @GET("/api/v2/topics/{forumId}.json")
    ZendeskTask<TopicWrapper> getTopicById(@Header("Authorization") String authenticationToken, @Path("forumId") long forumId);

    /**
     * The only call here with an include parameter; a null includes leaves that parameter out of
     * the request.
     */
    @GET("/api/v2/topics/{topicId}/comments.json")
    ZendeskTask<TopicCommentWrapper> getTopicComments(@Header("Authorization") String authenticationToken,
                                                      @Path("topicId") long topicId,
                                                      @Query("page") int page,
                                                      @Query("include") String includes);

    @GET("/api/v2/forums/{forumId}/topics.json")
    ZendeskTask<TopicsWrapper> getTopics(@Header("Authorization") String authenticationToken,
                                         @Path("forumId") long forumId,
                                         @Query("page") int page);
}
