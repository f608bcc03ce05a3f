package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.CategoriesWrapper;
import com.zendesk.api2.model.internal.ForumWrapper;
import com.zendesk.api2.model.internal.ForumsWrapper;
import com.zendesk.api2.model.internal.TopicCommentWrapper;
import com.zendesk.api2.model.internal.TopicWrapper;
import com.zendesk.api2.model.internal.TopicsWrapper;

import e.c.f;
import e.c.i;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * Paged lists take an int page that is passed straight through; no default is applied here.
 */
public interface ApiKnowledgeBaseService {
    @f(a = "/api/v2/categories.json")
    e_2<CategoriesWrapper> getCategories(
            @i(a = "Authorization") String authorization,
            @t(a = "page") int page
    );

    /**
     * The placeholder name in the path must match the value given to s, or the id is not
     * substituted.
     */
    @f(a = "/api/v2/categories/{categoryId}/forums.json")
    e_2<ForumsWrapper> getForumsByCategoryId(
            @i(a = "Authorization") String authorization,
            @s(a = "categoryId") long categoryId,
            @t(a = "page") int page
    );

    @f(a = "/api/v2/forums/{forumId}.json")
    e_2<ForumWrapper> getForumById(
            @i(a = "Authorization") String authorization,
            @s(a = "forumId") long forumId
    );


    @f(a = "/api/v2/forums/{forumId}/topics.json")
    e_2<TopicsWrapper> getTopics(
            @i(a = "Authorization") String authorization,
            @s(a = "forumId") long forumId,
            @t(a = "page") int page
    );

    /**
     * The path placeholder is named forumId but is bound to topicId. This works because the s
     * value matches the placeholder, so rename both together.
     */
    @f(a = "/api/v2/topics/{forumId}.json")
    e_2<TopicWrapper> getTopicById(
            @i(a = "Authorization") String authorization,
            @s(a = "forumId") long topicId
    );

    /**
     * The Java parameter is named includes, but it is sent under the singular key "include".
     */
    @f(a = "/api/v2/topics/{topicId}/comments.json")
    e_2<TopicCommentWrapper> getTopicComments(
            @i(a = "Authorization") String authorization,
            @s(a = "topicId") long topicId,
            @t(a = "page") int page,
            @t(a = "include") String includes
    );
}
