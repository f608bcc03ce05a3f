/*
 * Browses categories, forums, topics and topic comments. The list calls take a page number and
 * emit PagedData. The by-id calls for a forum or a topic each emit a single item.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.knowledgebase.Category;
import com.zendesk.api2.model.knowledgebase.Forum;
import com.zendesk.api2.model.knowledgebase.Topic;
import com.zendesk.api2.model.knowledgebase.TopicComment;

import rx.Observable;

public interface KnowledgeBaseProvider {
    Observable<PagedData<Category>> getCategories(int page);

    Observable<PagedData<Forum>> getForumsByCategoryId(long id, int page);

    Observable<Forum> getForumById(long id);

    Observable<PagedData<Topic>> getTopics(long id, int page);

    Observable<Topic> getTopicById(long id);

    Observable<PagedData<TopicComment>> getTopicComments(long id, int page);
}
