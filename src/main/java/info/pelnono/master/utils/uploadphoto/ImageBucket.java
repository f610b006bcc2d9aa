/*
 * Serializable album record holding a folder name, its image count and its images.
 */
package info.pelnono.master.utils.uploadphoto;

import java.io.Serializable;
import java.util.List;

public  class ImageBucket implements Serializable {
	public int count = 0;//该相册的图片数量
	public String bucketName;//相册文件夹名字
	public List<ImageItem> imageList;//该相册文件夹里的所有图片
}
