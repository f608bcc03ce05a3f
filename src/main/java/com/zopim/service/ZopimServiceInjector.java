/*
 * Static helpers that each assign one dependency directly into the matching non-private field of a
 * ZopimService instance, so they have to run before onCreate reads those fields.
 */
package com.zopim.service;

import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.util.RolloutPlugin;

import app.chat.session.AgentSession;

import app.preferences.SessionSettings;

import app.support.Analytics;
import app.support.ConnectivityReceiver;

import chat.ChatEventMonitor;
import chat.PasswordReset;

import app.socket.credentials.KeepAliveScheduler;

/**
 * Keeps no state of its own; each method is a single field assignment, so the order of calls does
 * not matter.
 */
public final class ZopimServiceInjector {

  public static void injectAnalytics(ZopimService instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectNotifier(ZopimService instance, ChatEventMonitor notifier) {
    instance.notifier = notifier;
  }

  public static void injectKeepAliveScheduler(ZopimService instance, KeepAliveScheduler keepAliveScheduler) {
    instance.keepAliveScheduler = keepAliveScheduler;
  }

  public static void injectConnectivity(ZopimService instance, ConnectivityReceiver connectivity) {
    instance.connectivity = connectivity;
  }

  public static void injectPasswordResetHandler(ZopimService instance, PasswordReset passwordResetHandler) {
    instance.passwordResetHandler = passwordResetHandler;
  }

  public static void injectConfig(ZopimService instance, SessionSettings config) {
    instance.config = config;
  }

  /**
   * The session set here is the one onDestroy later logs out and clears.
   */
  public static void injectChat(ZopimService instance, AgentSession chat) {
    instance.chat = chat;
  }

  public static void injectRollout(ZopimService instance, RolloutPlugin rollout) {
    instance.rollout = rollout;
  }

  public static void injectAttachments(ZopimService instance, ZendeskAttachment attachments) {
    instance.attachments = attachments;
  }
}
