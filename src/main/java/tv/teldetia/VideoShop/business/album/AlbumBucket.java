package tv.teldetia.VideoShop.business.album;

import java.util.List;

/**
 * 相册类型分类
 *
 */
public class AlbumBucket {
	public String name; // 相册类型名称
	public int imageCount = 0; // 图片数量
	public String folderPath; // 存放图片的目录位置
	/**
	 * The bucket adapter uses images.get(0) as the cover, so keep at least one entry.
	 */
	public List<AlbumImage> images;// 图片
}
