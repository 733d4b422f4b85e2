/*
 * Plain holder for one knowledge-base file entry, with no ORMLite annotations. Its id is a String,
 * unlike the int keys of the table classes. attachmentaddr is kept as text.
 */
package com.obdarex.data;

/**
 * 知识库文件.
 */
public class Knowledge {
	private String id;
	private String filename;
	private String attachmentaddr;
	private String remark;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getAttachmentaddr() {
		return attachmentaddr;
	}
	public void setAttachmentaddr(String attachmentaddr) {
		this.attachmentaddr = attachmentaddr;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
