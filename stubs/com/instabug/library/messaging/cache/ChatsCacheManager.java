// Stands in for the SDK's chats cache: chats the server sent, each with its unread message count.
package com.instabug.library.messaging.cache;

import com.instabug.library.internal.storage.cache.InMemoryCache;

public class ChatsCacheManager {
	public static class Chat {
		final String id;
		int unreadCount;

		public Chat(String id, int unreadCount) {
			this.id = id;
			this.unreadCount = unreadCount;
		}
	}

	private static InMemoryCache<String, Chat> cache;

	public static InMemoryCache<String, Chat> getCache() {
		return cache;
	}

	public static void putChat(Chat chat) {
		if (cache == null) cache = new InMemoryCache<>();
		cache.put(chat.id, chat);
	}

	public static int getUnreadCount() {
		int count = 0;
		if (cache != null) for (Chat chat : cache.getValues()) count += chat.unreadCount;
		return count;
	}
}
