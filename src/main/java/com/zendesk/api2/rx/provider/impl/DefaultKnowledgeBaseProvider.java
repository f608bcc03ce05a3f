/*
 * Reads knowledge-base content: single topics and forums by id, and paged lists of topics, topic
 * comments, categories and forums. Every call passes the provider's authentication token, read
 * when the method is invoked, to ApiKnowledgeBaseService. The wrapper it emits is mapped into a
 * plain model or a PagedData. Paged methods copy the requested page number into PagedData together
 * with the wrapper's next and previous flags, and the page parameter is final so the anonymous
 * mappers can capture it. Topic comments are also joined with their authors in memory.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.CategoriesWrapper;
import com.zendesk.api2.model.internal.ForumWrapper;
import com.zendesk.api2.model.internal.ForumsWrapper;
import com.zendesk.api2.model.internal.TopicCommentWrapper;
import com.zendesk.api2.model.internal.TopicWrapper;
import com.zendesk.api2.model.internal.TopicsWrapper;
import com.zendesk.api2.model.knowledgebase.Category;
import com.zendesk.api2.model.knowledgebase.Forum;
import com.zendesk.api2.model.knowledgebase.Topic;
import com.zendesk.api2.model.knowledgebase.TopicComment;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.KnowledgeBaseProvider;
import com.zendesk.api2.rx.service.api.ApiKnowledgeBaseService;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;

/**
 * Default RX implementation of the {@link KnowledgeBaseProvider}
 */
public class DefaultKnowledgeBaseProvider extends BaseProvider implements KnowledgeBaseProvider {

    private ApiKnowledgeBaseService service;

    public DefaultKnowledgeBaseProvider(ApiAdapter adapter) {
        service = adapter.create(ApiKnowledgeBaseService.class);
    }

    @Override
    public Observable<Topic> getTopicById(long topicId) {
        return service.getTopicById(getAuthenticationToken(), topicId).map(new Func1<TopicWrapper, Topic>() {
            @Override
            public Topic call(TopicWrapper topicWrapper) {
                return topicWrapper.getTopic();
            }
        });
    }

    @Override
    public Observable<PagedData<Topic>> getTopics(long forumId, final int page) {
        return service.getTopics(getAuthenticationToken(), forumId, page).map(new Func1<TopicsWrapper, PagedData<Topic>>() {
            @Override
            public PagedData<Topic> call(TopicsWrapper topicsWrapper) {
                // The page stored is the one requested, not a value read from the response.
                return new PagedData<Topic>(topicsWrapper.getTopics(), page, topicsWrapper.hasNextPage(),
                        topicsWrapper.hasPreviousPage());
            }
        });
    }

    @Override
    public Observable<PagedData<TopicComment>> getTopicComments(long topicId, final int page) {
        // The users include makes the response carry the comment authors alongside the comments,
        // and the mapper below joins the two.
        return service.getTopicComments(getAuthenticationToken(), topicId, page, "users")
                .map(new Func1<TopicCommentWrapper, PagedData<TopicComment>>() {
                    @Override
                    public PagedData<TopicComment> call(TopicCommentWrapper commentWrapper) {
                        // Authors are attached by matching each comment's user id against every
                        // sideloaded user, which costs comments times users comparisons; for 20
                        // comments and 5 users that is 100 checks. A comment whose user is absent
                        // gets no author from this step. If two users share an id, the later one
                        // wins. The comments are changed in place, and the same list is then
                        // wrapped.
                        List<User> users = commentWrapper.getUsers();

                        for (TopicComment comment : commentWrapper.getTopicComments()) {

                            for (User user : users) {
                                // equals compares the ids as objects, so a null user id on a
                                // comment throws NullPointerException.
                                if (comment.getUserId().equals(user.getId())) {
                                    comment.setAuthor(user);
                                }
                            }

                        }

                        return new PagedData<TopicComment>(commentWrapper.getTopicComments(), page,
                                commentWrapper.hasNextPage(), commentWrapper.hasPreviousPage());
                    }
                });
    }

    @Override
    public Observable<Forum> getForumById(long forumId) {
        return service.getForumById(getAuthenticationToken(), forumId).map(new Func1<ForumWrapper, Forum>() {
            @Override
            public Forum call(ForumWrapper forumWrapper) {
                return forumWrapper.getForum();
            }
        });
    }

    @Override
    public Observable<PagedData<Category>> getCategories(final int page) {
        return service.getCategories(getAuthenticationToken(), page).map(new Func1<CategoriesWrapper, PagedData<Category>>() {
            @Override
            public PagedData<Category> call(CategoriesWrapper categoriesWrapper) {
                // Same paging pattern as for topics; categories have no parent id.
                return new PagedData<Category>(categoriesWrapper.getCategories(), page, categoriesWrapper.hasNextPage(),
                        categoriesWrapper.hasPreviousPage());
            }
        });
    }

    @Override
    public Observable<PagedData<Forum>> getForumsByCategoryId(long categoryId, final int page) {
        return service.getForumsByCategoryId(getAuthenticationToken(), categoryId, page)
                .map(new Func1<ForumsWrapper, PagedData<Forum>>() {
                    @Override
                    public PagedData<Forum> call(ForumsWrapper forumsWrapper) {
                        return new PagedData<Forum>(forumsWrapper.getForums(), page, forumsWrapper.hasNextPage(),
                                forumsWrapper.hasPreviousPage());
                    }
                });
    }

}
