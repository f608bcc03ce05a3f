/*
 * Holds the chat distribution settings: a distribution type, a maximum number of concurrent chats,
 * and a flag telling whether concurrent chats should be limited. copy() makes a new instance with
 * the same three values. Unlike the chat records, equality and hashing compare all three fields,
 * so two settings objects are equal whenever their values match.
 */
package com.zopim.model.dto;

public class ChatDistribution implements Dto<ChatDistribution> {

	/**
	 * {@link ChatDistributionType}
	 */
	private ChatDistributionType mType = ChatDistributionType.UNDEFINED;
	/**
	 * Default max concurrent chats for agents. Default - 0
	 */
	private int mMaximumConcurrentChats = 0;
	/**
	 * Flag to determine if concurrent chats should be limited. Default - false
	 */
	private boolean mShouldLimitConcurrentChats = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zopim.model.dto.Dto#copy()
	 */
	@Override
	public ChatDistribution copy() {
		// The fields are an enum constant and two primitives, so the copy shares nothing
		// changeable with this instance.
		ChatDistribution copy = new ChatDistribution();
		copy.setType(mType);
		copy.setMaximumConcurrentChats(mMaximumConcurrentChats);
		copy.setShouldLimitConcurrentChats(mShouldLimitConcurrentChats);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ChatDistribution other = (ChatDistribution) obj;
		// Value equality: true only when cap, limit flag and type all match. The type is compared
		// with !=, which is enough for enum constants and also handles a null type.
		if (mMaximumConcurrentChats != other.mMaximumConcurrentChats) {
			return false;
		}
		if (mShouldLimitConcurrentChats != other.mShouldLimitConcurrentChats) {
			return false;
		}
		if (mType != other.mType) {
			return false;
		}
		return true;
	}

	public int getMaximumConcurrentChats() {
		return mMaximumConcurrentChats;
	}

	public ChatDistributionType getType() {
		return mType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// A null type hashes as 0. For example, type null, cap 3 and limit on give 0, then 31 * 0
		// + 3 = 3, then 31 * 3 + 1 = 94.
		int result = (mType != null) ? mType.hashCode() : 0;
		result = prime * result + mMaximumConcurrentChats;
		result = prime * result + (mShouldLimitConcurrentChats ? 1 : 0);
		return result;
	}

	public void setMaximumConcurrentChats(int maximumConcurrentChats) {
		this.mMaximumConcurrentChats = maximumConcurrentChats;
	}

	public void setShouldLimitConcurrentChats(boolean shouldLimitConcurrentChats) {
		mShouldLimitConcurrentChats = shouldLimitConcurrentChats;
	}

	public void setType(ChatDistributionType type) {
		mType = type;
	}

	public boolean shouldLimitConcurrentChats() {
		return mShouldLimitConcurrentChats;
	}
}
