package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.knowledgebase.Category;
import com.zendesk.api2.model.knowledgebase.Forum;
import com.zendesk.api2.model.knowledgebase.Topic;
import com.zendesk.api2.model.knowledgebase.TopicComment;

import rx.e_2;

/**
 * Page-based methods take a page number; the single-item getters take no page.
 */
public interface KnowledgeBaseProvider {
    e_2<PagedData<Category>> getCategories(int page);

    /**
     * The id is a category id, and results are paged.
     */
    e_2<PagedData<Forum>> getForumsByCategoryId(long id, int page);

    e_2<Forum> getForumById(long id);

    /**
     * Takes an id and a page number and returns one page of topics.
     */
    e_2<PagedData<Topic>> getTopics(long id, int page);

    e_2<Topic> getTopicById(long id);

    /**
     * The id is the topic whose comments are returned, one page at a time.
     */
    e_2<PagedData<TopicComment>> getTopicComments(long id, int page);
}
