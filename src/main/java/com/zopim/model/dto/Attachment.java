/*
 * Holds the metadata of one chat attachment (file name, size, MIME type, address, thumbnail
 * address, type, upload status and progress) as a mutable bean. copy() builds a new instance field
 * by field through the setters. Equality and hashing look only at the URL, so two instances with
 * the same URL count as the same attachment whatever their upload state.
 */
package com.zopim.model.dto;

public class Attachment implements Dto<Attachment> {

	/**
	 * file name
	 */
	private String mFileName;
	/**
	 * size in bytes
	 */
	private Integer mFileSize;
	/**
	 * mime type
	 */
	private String mMimeType;
	/**
	 * attachment upload progress from 0 to 100, when status is uploading
	 */
	private Integer mProgress;
	/**
	 * any of: uploading, sent
	 */
	private String mStatus;
	/**
	 * url if the attachment is an image, otherwise null (audio/video files)
	 */
	private String mThumbUrl;
	/**
	 * any of: file, highlight, video
	 */
	private String mType;
	/**
	 * address of the file
	 */
	private String mUrl;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zopim.model.dto.Dto#copy()
	 */
	@Override
	public Attachment copy() {
		// Every field is a String or an Integer, both immutable, so assigning them one by one
		// gives a copy that shares nothing changeable with this one.
		Attachment copy = new Attachment();
		copy.setType(mType);
		copy.setFileName(mFileName);
		copy.setMimeType(mMimeType);
		copy.setFileSize(mFileSize);
		copy.setUrl(mUrl);
		copy.setThumbUrl(mThumbUrl);
		copy.setProgress(mProgress);
		copy.setStatus(mStatus);
		return copy;
	}

	/**
	 * Identity rests on the URL alone: two attachments with equal URLs, or with both URLs null,
	 * are equal even when progress or status differ. getClass() is used rather than instanceof, so
	 * an instance of a subclass never equals an Attachment.
	 */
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
		Attachment other = (Attachment) obj;
		if (mUrl == null) {
			if (other.mUrl != null) {
				return false;
			}
		} else if (!mUrl.equals(other.mUrl)) {
			return false;
		}
		return true;
	}

	public String getFileName() {
		return mFileName;
	}

	public Integer getFileSize() {
		return mFileSize;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public Integer getProgress() {
		return mProgress;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public String getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Hashes only the URL, to stay consistent with equals; a null URL gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
		return result;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public void setFileSize(Integer fileSize) {
		mFileSize = fileSize;
	}

	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	public void setProgress(Integer progress) {
		mProgress = progress;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
