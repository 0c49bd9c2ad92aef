/*
 * Plain serializable holder for one album photo: a title, a network url and a local file path,
 * with getters and setters over the public fields.
 */
package tv.teldetia.VideoShop.business.album;

import java.io.Serializable;

/**
 * 相册图片
 * 
 */
public class AlbumImage implements Serializable {
	public String title; //照片名称
	public String url; //照片URL（网络路径）
	public String localPath; //照片本地路径
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
