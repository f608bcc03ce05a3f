/*
 * Retrofit endpoints that walk a forum hierarchy from categories to forums to topics to topic
 * comments, each level addressed by its parent's numeric id. List calls are paged by a page number
 * that the caller tracks. The single-item calls fetch one forum or one topic by id.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.CategoriesWrapper;
import com.zendesk.api2.model.internal.ForumWrapper;
import com.zendesk.api2.model.internal.ForumsWrapper;
import com.zendesk.api2.model.internal.TopicCommentWrapper;
import com.zendesk.api2.model.internal.TopicWrapper;
import com.zendesk.api2.model.internal.TopicsWrapper;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiKnowledgeBaseService {
    /**
     * Because page is a primitive int, it is always sent and cannot be omitted.
     */
    @GET("/api/v2/categories.json")
    Observable<CategoriesWrapper> getCategories(
            @Header("Authorization") String authorization,
            @Query("page") int page
    );

    @GET("/api/v2/categories/{categoryId}/forums.json")
    Observable<ForumsWrapper> getForumsByCategoryId(
            @Header("Authorization") String authorization,
            @Path("categoryId") long categoryId,
            @Query("page") int page
    );

    @GET("/api/v2/forums/{forumId}.json")
    Observable<ForumWrapper> getForumById(
            @Header("Authorization") String authorization,
            @Path("forumId") long forumId
    );


    @GET("/api/v2/forums/{forumId}/topics.json")
    Observable<TopicsWrapper> getTopics(
            @Header("Authorization") String authorization,
            @Path("forumId") long forumId,
            @Query("page") int page
    );

    /**
     * The placeholder and the annotation both use the name forumId, so the value substituted is
     * topicId. Renaming one without the other makes Retrofit reject the method because the URL has
     * no matching placeholder.
     */
    @GET("/api/v2/topics/{forumId}.json")
    Observable<TopicWrapper> getTopicById(
            @Header("Authorization") String authorization,
            @Path("forumId") long topicId
    );

    /**
     * The Java parameter is called includes, but the query key sent is include.
     */
    @GET("/api/v2/topics/{topicId}/comments.json")
    Observable<TopicCommentWrapper> getTopicComments(
            @Header("Authorization") String authorization,
            @Path("topicId") long topicId,
            @Query("page") int page,
            @Query("include") String includes
    );
}
