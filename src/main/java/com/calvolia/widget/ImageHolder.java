/*
 * Holds one image object with its width, height and source url, filled from a stream, a decoded
 * string, a direct object or a url. load tries the image cache by path first, then a cached local
 * copy or a network request for network urls, then a request for other non-resource paths, and
 * otherwise a cache load. Network bytes arrive through processReceiveCmd, processReceiveData and
 * processReceiveOver, in that order, which create the image and choose a cache key. onShow and
 * onHide manage GIFs and reload or drop images that are not pinned; pinning also keeps the image
 * through dispose.
 */
package com.calvolia.widget;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.ui.GraphicsAdapter;
import com.calvolia.util.GifManager;
import com.calvolia.util.ObjectUtils;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ImageHolder extends Resource implements
        com.calvolia.callback.NetReceiver, com.calvolia.api.CallbackListener, com.calvolia.callback.Disposable
{

    /** 图象显示的url地址或默认绘制时使用的名称 **/
    public String url = null;

    /** 图片加载监听器 **/
    public com.calvolia.callback.ImageListener listener;

    /** 加载后的图象 **/
    public Object image = null;

    /**
     * Set by loadUrl for resource urls. A pinned image is neither dropped in onHide nor released
     * in dispose.
     */
    boolean pinned = false;

    public String alias = null;

    /** 图片是否来自图片缓存 */
    private boolean fromCache = false;
    /** 图片缓存的key */
    private String cacheKey = null;

    /**
     * Passed to every onImageLoaded call. With value 4, processReceiveOver writes non-PNG
     * responses to a cache file.
     */
    private int mode = 1;

    /** 接收数据缓冲区 */
    ByteArrayOutputStream receiveBuffer = null;

    /** 接收数据处理器 */
    com.calvolia.net.Link responseHandler = null;
    /** 图片高度 **/
    int height;
    /** 图片宽度 **/
    int width;

    protected ImageHolder()
    {
        super();
    }

    /**
     * 创建一个图片
     * @param stream 图片输入流
     */
    public ImageHolder(InputStream stream, String url, int mode)
    {
        // loadStream checks the cache by url before decoding. Width and height stay 0 when no
        // image results.
        this();
        this.url = url;
        loadStream(stream, url, mode);
        if (image != null)
        {
            this.width = GraphicsAdapter.getImageWidth(image);
            this.height = GraphicsAdapter.getImageHeight(image);
        }
    }

    /**
     * 创建一个图片
     * @param img 图片
     */
    public ImageHolder(Object img)
    {
        // A null img leaves image null and both sizes at 0.
        if (img != null)
        {
            this.image = img;
            width = GraphicsAdapter.getImageWidth(image);
            height = GraphicsAdapter.getImageHeight(image);
        }
    }

    /**
     * 创建一个图片
     * @param url 图片地址(支持图片URL地址、图片id)
     */
    protected ImageHolder(String url)
    {
        this();
        if (url != null)
        {
            // relative is true unless url begins with RES_ROOT.
            boolean relative = !url.startsWith(com.calvolia.config.Constants.RES_ROOT);
            // 构造url作为对象的别名（图片id）
            this.url = url;
            // 根据url加载图片
            load(url, relative);
            if (image != null)
            {
                width = GraphicsAdapter.getImageWidth(image);
                height = GraphicsAdapter.getImageHeight(image);
            }
        }
    }

    /**
     * 从缓存获取图片
     * @param url 图片url
     * @param relative 是否为相对站点的路径，true为相对路径
     * @return 对应的图片
     */
    private Object loadCached(String url, boolean relative)
    {
        // Delegates to ImageCache.load with this holder and false as the third argument.
        return com.calvolia.util.ImageCache.load(this, url, false);

    }

    /**
     * 绘制图片
     * @param width 绘制起点横坐标
     * @param height 绘制起点纵坐标
     * @param componentWidth 绘制区域宽度
     * @param componentHeight 绘制区域高度
     * @param leftPadding 左偏移值
     * @param topPadding 上偏移值
     * @param holder 图象容器
     * @param graph 画笔
     */
    public static void drawImage(int width, int height, int componentWidth, int componentHeight,
                                 int leftPadding, int topPadding, ImageHolder holder, Object graph)
    {
        // The clip is set to the target rectangle, and the image is drawn shifted left and up by
        // the paddings with anchor value 51. Nothing is drawn for a null holder or image. The clip
        // is reset after the try in every case.
        GraphicsAdapter.setClip(graph, width, height, componentWidth, componentHeight);
        try
        {
            // 绘制图片
            if (holder != null && holder.image != null)
                GraphicsAdapter.drawImage(graph, holder.image, width - leftPadding,
                      height - topPadding, 51);
        }
        catch (Exception g)
        {
            g.printStackTrace();
        }
        // 恢复画笔
        GraphicsAdapter.resetClip(graph);
    }

    /**
     * 绘制图片对齐
     * @param width 绘制起点横坐标
     * @param height 绘制起点纵坐标
     * @param componentWidth 绘制区域宽度
     * @param componentHeight 绘制区域高度
     * @param leftPadding 左偏移值
     * @param topPadding 上偏移值
     * @param holder 图象容器
     * @param graph 画笔
     * @param type 对齐方式
     */
    public static void drawImageAligned(int width, int height, int componentWidth, int componentHeight,
                                        int leftPadding, int topPadding, ImageHolder holder, Object graph, int type)
    {
        // 对齐方式为17时以绘制坐标为中心
        if (type == 17)
        {
            // Type 17 centres the clip on the point. A 40 by 20 area at (100, 50) clips from (80,
            // 40). Other types clip from the point itself.
            GraphicsAdapter.setClip(graph, width - componentWidth / 2, height -
                              componentHeight / 2, componentWidth, componentHeight);
        }
        else
        {
            GraphicsAdapter.setClip(graph, width, height, componentWidth, componentHeight);
        }

        // A null holder throws NullPointerException inside the try, where it is swallowed, so
        // nothing is drawn and the clip is still reset.
        try
        {
            // 绘制图片
            if (holder.image != null)
            {
                GraphicsAdapter.drawImage(graph, holder.image, width - leftPadding,
                     height - topPadding, type);
            }

        }

        catch (Exception e)
        {
            // 代码检查警告无需补充异常处理
        }
        // 恢复画笔
        GraphicsAdapter.resetClip(graph);
    }

    /**
     * 处理流中图片
     * @param stream 流
     */
    private void decodeImage(InputStream stream, String url)
    {
        // 是否为GIF图片
        boolean isGif = (url != null && url.toLowerCase().endsWith(".gif"));
        // The GIF check looks only at the url's extension, ignoring case.
        image = GraphicsAdapter.createImage(stream, isGif);
    }

    /**
     * 加载流中图片
     * @param stream 流
     */
    private void loadStream(InputStream stream, String url, int mode)
    {
        // The cache is tried by url first, so the stream is decoded only on a miss.
        image = com.calvolia.util.ImageCache.get(url);
        if (image == null)
        {
            image = ImageLoader.load(stream, url, mode);
        }
    }

    /**
     * 加载图片
     * @param url 图片url地址
     * @param relative 是否为相对站点的路径，true为相对路径
     */
    private void load(String url, boolean relative)
    {
        // Backslashes become slashes before any lookup. A "res:" url keeps the part after the
        // first colon, prefixed with RES_ROOT unless it already starts with it.
        this.url = url;
        if (url != null)
        {
            // 对所有的链接统一替换成“/”的格式（可能urlPath = "/temp/Image\\logo.jpg"）
            String urlPath = url;
            if (url.indexOf("\\") > -1)
            {
                urlPath = url.replace('\\', '/');
            }
            if (urlPath.startsWith("res:"))
            {
                // For "res:CommonRes/images/a.png", temp is "CommonRes/images/a.png", which
                // becomes RES_ROOT + "CommonRes/images/a.png".
                String temp = com.calvolia.util.ObjectUtils.split(urlPath, ":")[1];
                if (temp != null && !temp.startsWith(com.calvolia.config.Constants.RES_ROOT))
                {
                    urlPath = com.calvolia.config.Constants.RES_ROOT + temp;
                }
            }
            // Pinning is decided from the unmodified url before the cache lookup.
            loadUrl(this.url);
            // 根据url获取已有图片资源
            image = com.calvolia.util.ImageCache.get(urlPath);
            // 图片是否已取得，未取得时不通知监听器
            boolean loaded = true;
            // 判断图片资源是否为空
            if (image == null)
            {
                // 加载网络图片
                if (com.calvolia.util.ObjectUtils.isNetUrl(urlPath))
                {
                    // 通过缓存，将网络请求变为本地获取图片
                    if (isFromCache())
                    {
                        // A holder already marked as cached reloads from its stored key without
                        // any network call.
                        image = com.calvolia.util.ImageCache.load(this, this.cacheKey, true);
                    }
                    else
                    {
                        // 先构造缓存的URL地址，以便取本地时优先从缓存取图片
                        cacheKey = (String)Host.getApp().srcProcessor.processSrc(
                                       (byte) 83, this.url, "private",
                                       null, null);
                        // 本地缓存仍然有缓存的文件，当作是使用缓存
                        if (!ObjectUtils.isEmpty(this.cacheKey))
                        {
                            image = com.calvolia.util.ImageCache.load(this, this.cacheKey, true);
                        }
                    }

                    // The network request is sent only when there is no image and no local cache
                    // key. loaded becomes false, so the listener waits for processReceiveOver. Any
                    // other outcome, including a non-empty key with no image, marks the holder as
                    // cached with that key.
                    if (image == null && ObjectUtils.isEmpty(this.cacheKey)) // 本地缓存没有该文件
                    {
                        // 去掉缓存图片索引中的缓存真实地址记录
                        UiUtils.removeCacheRecord(this.url);
                        // 请求网络图片
                        Host.getApp().request(
                            (byte) 32, urlPath, null, listener,
                            this);
                        loaded = false;
                    }
                    else
                    {
                        Logger.log("cache", "usecache " + "url:" + url);
                        // 设置已缓存的标记和缓存KEY
                        setCached(true, this.cacheKey);
                    }
                }
                else if (!urlPath.startsWith(com.calvolia.config.Constants.RES_ROOT) && !urlPath.startsWith("/res") &&
                         !urlPath.startsWith("apps/") &&
                         !urlPath.startsWith(com.calvolia.config.Constants.FILE_ROOT))
                {

                    // Paths outside the resource, "/res", "apps/" and file roots go to request
                    // with type 5. A non-null result is treated as an ImageHolder and its image is
                    // taken; a null result leaves loaded false.
                    Object holder = Host.getApp().request(
                                        (byte) 5, urlPath, null, listener,
                                        this);

                    if (holder != null)
                    {
                        // 获取的图片资源
                        image = ((ImageHolder)holder).image;
                    }
                    else
                    {
                        loaded = false;
                    }
                }
                else
                {
                    // 从缓存获取图片资源
                    image = loadCached(resolveUrl(urlPath), relative);
                }
            }

            // When an image was obtained, the size is measured before the listener is told.
            if (listener != null && loaded)
            {
                height = GraphicsAdapter.getImageHeight(image);
                width = GraphicsAdapter.getImageWidth(image);
                listener.onImageLoaded(this, image, mode);
            }
        }
    }

    /**
     * 图片加载
     * @param url 图片url
     */
    private void loadPath(String url)
    {
        // 解析以"res:"开头的相对路径，如：res:CommonRes/images/a.png
        if (url != null)
        {
            // relative is true unless the url starts with "res:", "/res" or RES_ROOT.
            load(url, !url.startsWith("res:")
                 && !url.startsWith("/res")
                 && !url.startsWith(com.calvolia.config.Constants.RES_ROOT));
        }
    }

    /**
     * 解析url地址
     * @param url url地址
     * @return url地址
     */
    private String resolveUrl(String url)
    {
        // Picks the cache key when the holder is marked cached, else this.url when url is empty,
        // else url itself.
        return isFromCache() ? this.cacheKey : com.calvolia.util.ObjectUtils.isEmpty(url)
               ? this.url : url;
    }

    /**
     * 在UI线程重新显示容器时调用： 图片首次显示时，根据图片类型决定是否需要加入GIF动画管理器； 图片或首次显示是经过缓存，再显示时会重新获取可以减少内存占用和网络请求次数。
     */
    @Override
    public void onShow()
    {
        // GIF图片需要在处于页面上的时候加入GIF动画管理器
        if (image instanceof GifImage)
        {
            // The contains check keeps a GIF from being added to GifManager twice.
            if (!GifManager.getInstance().contains((GifImage)image))
                GifManager.getInstance().add((GifImage)image);
        }
        else
        {
            // 网络图片、缓存图片或者非固定图片资源需要重新获取
            if (!ObjectUtils.isLocalRes(this.url)
                    || isFromCache())
            {
                // onHide may have nulled the image, so network or cached images that are not
                // pinned are loaded again here.
                if (!pinned)
                    load(url, false);
            }
        }
    }

    /**
     * Mirrors onShow: a GIF leaves the manager, and a network or cached image that is not pinned
     * is released so onShow reloads it.
     */
    @Override
    public void onHide(byte direction)
    {
        // 在GIF动画响应集合中，则将动画移除
        if (image instanceof GifImage)
        {
            GifManager.getInstance().remove((GifImage)image);
        }
        else
        {
            // 网络图片、缓存图片或者非固定图片资源需要重新获取
            if (this.url != null &&
                    (!ObjectUtils.isLocalRes(this.url)
                     || isFromCache()))
            {
                if (!pinned)
                    image = null;
            }
        }
    }

    /**
     * 设置图片显示模式
     * @param mode 显示模式
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * 设置ImageHolder的文件流
     * @param stream 流
     */
    public void setStream(InputStream stream)
    {
        // Decodes the stream directly without the cache. The size changes only when decoding gives
        // an image.
        decodeImage(stream, this.url);
        if (image != null)
        {
            // 初始化图片宽度
            this.width = GraphicsAdapter.getImageWidth(image);
            // 初始化图片高度
            this.height = GraphicsAdapter.getImageHeight(image);
        }
    }

    /**
     * 设置ImageHolder的url
     * @param url 图片url
     */
    public void setUrl(String url)
    {
        // Only stores the url. refresh or reload loads it.
        this.url = url;
    }

    /**
     * 重新加载图片
     * @param relative 是否从资源下加载
     */
    public void reload(boolean relative)
    {
        // The size is read whenever url is non-null, whether or not load produced an image.
        load(url, relative);
        if (url != null)
        {
            width = GraphicsAdapter.getImageWidth(this.image);
            height = GraphicsAdapter.getImageHeight(this.image);
        }
    }

    /**
     * 设置缓存标志
     * @param isCached 是否来自缓存
     * @param cacheKey 缓存的key
     */
    public void setCached(boolean isCached, String cacheKey)
    {
        // The key is stored only when the flag is true, so clearing the flag keeps the old key.
        this.fromCache = isCached;
        if (fromCache)
        {
            this.cacheKey = cacheKey;
        }
    }

    /**
     * 图片是否来自缓存
     * @return true:图片来自缓存，false:图片非来自缓存
     */
    public boolean isFromCache()
    {
        return fromCache;
    }

    /**
     * 处理事件
     * @param notify 是否直接响应该事件
     * @param e 事件
     * @return 是否处理该事件
     */
    @Override
    public boolean handleEvent(boolean notify, Screen e)
    {
        // Never handles an event.
        return false;
    }

    public String getCacheKey()
    {
        return this.cacheKey;
    }

    /**
     * 设置显示图片对象
     * @param image 带显示图片对象
     */
    public void setImage(Object image)
    {
        // A null image is ignored, and the current image and size stay.
        if (image != null)
        {
            this.image = image;
            width = GraphicsAdapter.getImageWidth(this.image);
            height = GraphicsAdapter.getImageHeight(this.image);
        }
    }

    /**
     * 根据图片URL设置图片是否固定显示
     * @param url 支持图片url,图片id,绝对url
     */
    public void loadUrl(String url)
    {
        if (!ObjectUtils.isEmpty(url))
        {
            // An empty url leaves pinned unchanged.
            setPinned(url.startsWith("res:")
                      || url.startsWith(com.calvolia.config.Constants.RES_ROOT)
                      || url.startsWith("/res"));
        }
    }

    /**
     * 重新加载图片URL
     */
    public void refresh()
    {
        // Reloads through loadPath, which works out the relative flag from the url prefix.
        loadPath(url);
        if (image != null)
        {
            width = GraphicsAdapter.getImageWidth(image);
            height = GraphicsAdapter.getImageHeight(image);
        }
    }

    /**
     * 设置图片是否固定显示
     * @param pinned 是否固定加载，true:固定显示,false:非固定显示
     */
    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    /**
     * An int[] supplies width at index 0 and height at index 1 and leaves the image alone. A
     * String is decoded through ImageCache.decode, then the listener is told and the display
     * repainted even if decoding gave null. The return is always null.
     */
    @Override
    public Object setSource(Object image)
    {
        if (image != null)
        {
            if (image instanceof int[])
            {
                this.width = ((int[])image)[0];
                this.height = ((int[])image)[1];
            }
            else if (image instanceof String)
            {
                Object obj = com.calvolia.util.ImageCache.decode((String)image);
                if (obj != null)
                {
                    this.image = obj;
                    width = GraphicsAdapter.getImageWidth(this.image);
                    height = GraphicsAdapter.getImageHeight(this.image);
                }
                if (listener != null)
                {
                    listener.onImageLoaded(this, this.image, mode);
                }
                Display.repaint();
            }
        }
        return null;
    }

    /**
     * 返回图片路径 如果url以产品资源前缀开头,则去掉该前缀和产品目录 之后返回剩下的路径值，否则即返回url
     * @return 图片路径
     */
    public String getPath()
    {
        String path = this.url;
        // With PRODUCT_RES_ROOT + "prod/img/a.png", the prefix and "prod/" are removed, giving
        // "img/a.png". If no further slash exists, indexOf gives -1 and the whole remainder is
        // kept.
        if (this.url != null && this.url.startsWith(com.calvolia.config.Constants.PRODUCT_RES_ROOT))
        {
            // 去掉目录首的产品资源前缀
            String doublePath = url.substring(com.calvolia.config.Constants.PRODUCT_RES_ROOT.length());
            // 获取再出现“/”的位置，去掉产品目录
            int topPath = doublePath.indexOf("/");
            path = doublePath.substring(topPath + 1);
        }
        return path;
    }

    /**
     * 释放资源句柄
     */
    @Override
    public void dispose()
    {
        // A pinned image is kept, and a GIF is disposed before being dropped. The other references
        // are cleared either way.
        if (!pinned)
        {
            if (image instanceof GifImage)
            {
                ((GifImage)image).dispose();
            }
            image = null;
        }
        listener = null;
        responseHandler = null;
        cacheKey = null;
        url = null;
        alias = null;
        receiveBuffer = null;
    }

    /**
     * 取图片宽度
     * @return 图片宽度
     */
    public int getWidth()
    {
        // A GIF's width is read again on each call. Other images return the stored value.
        if (image instanceof GifImage)
            width = GraphicsAdapter.getImageWidth(image);
        return width;
    }

    /**
     * 取图片高度
     * @return 图片高度
     */
    public int getHeight()
    {
        // A GIF's height is read again on each call. Other images return the stored value.
        if (image instanceof GifImage)
            height = GraphicsAdapter.getImageHeight(image);
        return height;
    }

    /**
     * 取图片
     * @return 图片
     */
    public Object getImage()
    {
        return image;
    }

    /**
     * 取图片数据，索引0位置为宽度，索引1位置为高度
     * @return 图片数据
     */
    public int[] getSize()
    {
        // Index 0 is the width and index 1 the height, as GraphicsAdapter reports them.
        return GraphicsAdapter.getImageSize(image);
    }
    // **********************************************************************
    // HTTP相关
    // **********************************************************************

    /**
     * 暂停接收数据时的处理方法
     */
    @Override
    public void onPause()
    {

    }

    /**
     * 处理接收到的消息
     * @param httpResponse HTTP响应信息
     * @param result 实际有效数据个数
     * @param link 消息链接
     */
    @Override
    public void processReceiveCmd(String[] httpResponse, String[] cookie, int getContentMode, int result,
                                  com.calvolia.net.Link link)
    {
        // Must come before processReceiveData, which writes into this fresh buffer. The link is
        // kept for the format check and file names in processReceiveOver.
        this.receiveBuffer = new ByteArrayOutputStream();
        this.responseHandler = link;
    }

    /**
     * 处理接收到的数据内容 该方法可能会反复调用
     * @param buffer 接收到的数据内容
     * @param result 实际有效数据个数
     */
    @Override
    public void processReceiveData(byte[] buffer, int result)
    {
        // Only the first result bytes of buffer are appended. The call can repeat for each chunk.
        receiveBuffer.write(buffer, 0, result);
    }

    /**
     * 处理消息完成后的操作
     * @param obj 网络加载的结果对象
     */
    @Override
    public void processReceiveOver(Object obj)
    {
        // 根据接收到的数据生成图片
        if (obj == null && receiveBuffer != null)
        {
            // Runs only when no result object came back and a buffer exists. Empty data changes
            // nothing.
            try
            {
                byte[] bs = this.receiveBuffer.toByteArray();
                if (bs != null && bs.length != 0)
                {
                    // 根据接收图片返回的数据流生成原始图片资源
                    image = GraphicsAdapter.createImage(bs, 0, bs.length);
                    // A failed decode sets both sizes to 0, and the listener is not told.
                    if (image == null)
                    {
                        width = 0;
                        this.height = 0;
                    }
                    else
                    {
                        // Logs the old size, then the size re-read from the new image.
                        Logger.log("DEV",
                                            "dev前-Surface processReceiveOver" +
                                            "Height:" + height+"Width："+width);
                        this.height = GraphicsAdapter.getImageHeight(image);
                        width = GraphicsAdapter.getImageWidth(image);

                        Logger.log("DEV",
                                            "dev后-Surface processReceiveOver" +
                                            "Height:" + height+"Width："+width);

                        if (listener != null)
                        {
                            listener.onImageLoaded(this, image, mode);
                        }
                        Display.repaint();
                        // The buffer is closed and released after the listener and repaint. bs
                        // still holds the bytes for the steps below.
                        receiveBuffer.close();
                        receiveBuffer = null;
                        // 判断返回的数据是否为PNG格式
                        boolean isPNGImg = ObjectUtils.isFormat(bs,
                                                                  responseHandler,
                                                                  ".png");
                        // 如果是PNG格式的图片，则缓存到本地，再次加载时取本地图片
                        if (isPNGImg)
                        {
                            // 获取本地缓存地址
                            String cachePath = (String)Host.getApp().srcProcessor.processSrc(
                                                   (byte) 82, null, null, null,
                                                   null);
                            // The cache path comes from srcProcessor code 82 plus the response
                            // file name. It is recorded as the cache key, so load and onShow later
                            // read the local copy.
                            String cacheUrl =
                                cachePath + responseHandler.fileName;
                            // 设置图片的缓存标志和缓存KEY
                            setCached(isPNGImg, cacheUrl);
                            Logger.log("image",
                                                "surface createImage success " +
                                                "url(" + url + ")");
                        }
                        else if (mode == 4)
                        {
                            // In mode 4, a non-PNG response is saved under CACHE_ROOT with the
                            // handler's file name for ".png". Only cacheKey is set; the cached
                            // flag is not.
                            String url = com.calvolia.config.Constants.CACHE_ROOT;
                            url += responseHandler.getFileName(".png");
                            this.cacheKey = url;
                            // 写文件
                            AppContext.saveFile(
                                bs, url);
                        }
                        else
                        {
                            Logger.log("image",
                                                "surface createImage faild " +
                                                "url(" + url + ")");
                        }
                    }
                    // The link is released once a non-empty response has been processed.
                    responseHandler = null;
                }
            }
            catch (Throwable t)
            {
                // Any Throwable during decoding or caching is printed and logged, not rethrown.
                t.printStackTrace();
                Logger.log("Surface processReceiveOver", t);
            }

        }
    }
}
