/*
 * Runs each data request on the shared ExecutorThreadManager pool and routes it through one
 * LrucacheManager, which looks up the URL and answers through an onLrucacheListener. Each listener
 * first supplies a cache code from onPrepare: a fixed 3 or 5, a code the caller passes in, or 3 or
 * 4 chosen by the caller's onDownPerpare. Later, onLrucache wraps the data, result code and URL in
 * a NetResultData. The result goes either to a Handler through ActivityUtils.sendMesage,
 * optionally with a MessageTarget, or to an onDownLoadFinish listener. Some Handler overloads
 * answer a request that has no downData or no URL through a private direct fetch and send a null
 * result. The same LrucacheManager also serves the cache check, size and delete helpers.
 */
package com.dravovik.manager;

import android.app.Application;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovik.data.BannerData;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.interfacelistener.MessageTarget;
import com.dravovik.lrucache.LrucacheBase;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.HttpUtilDeprecated;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;

import java.net.SocketTimeoutException;

/**
 * 
 * 网络数据获取的管理类 首页缓存数据是公开的1 如果可以启用缓存 那么就使用缓存数据 不会使用网络数据 如果：缓存过期 那么就就在重新获取网络数据 缓存管理 包括
 * 
 * 如果没有启用缓存状态： 那么就在获取网络数据 之后 在重新刷新缓存最新的
 * 
 * 断网或者网络不给力 那么就直接reaturn吧 获取缓存
 * 
 * 
 */
public class NetWorkManager {

    public static final String TAG = NetWorkManager.class.getCanonicalName();

    /**
     * Written by the private fetch's success callback and read back as that method's return value;
     * one field is shared by every call on this instance.
     */
    String resultjson = null;

    private LrucacheManager lrucacheManager;

    private ExecutorThreadManager poolManager;

    public NetWorkManager(Application application) {
        // Every public download method hands its work to this pool through startTarget instead of
        // running it inline.
        poolManager = new ExecutorThreadManager(application, true);

        // Shared by all requests and by the cache check, size and delete methods at the end of the
        // class.
        lrucacheManager = new LrucacheManager();
    }

    /**
     * 使用缓存代码3获取数据 downData为空时回调空结果
     */
    public void netDownLoad(final NetDownData downData, final ActionEnum doWhat,
            final Handler isHandler) {
        // The whole lookup, including the fallback, runs inside the Runnable given to the pool.
        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {

                // Only a null downData takes this branch here; a non-null downData with a null URI
                // goes on to setLrucacheRes with that null URL, unlike the MessageTarget
                // overloads, which check both.
                if (downData == null) {
                    try {
                        // With null input the private fetch makes no request and only sleeps three
                        // seconds, so the null result below reaches the handler after about that
                        // delay; the returned value is discarded.
                        netDownLoad(downData);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (HttpUtilDeprecated.HttpUrlException e) {
                        e.printStackTrace();
                    }
                    // A null result object is sent, so the handler must accept a doWhat message
                    // without a NetResultData.
                    ActivityUtils.sendMesage(doWhat, null, isHandler);
                } else {
                    // 构建缓存文件相应的url地址
                    String httpUrl = downData.getHttpUri();
                    // setLrucacheRes drives the listener: onPrepare supplies the cache code, and
                    // onLrucache later receives the data for hasHttpUri.
                    lrucacheManager.setLrucacheRes(httpUrl,
                            new LrucacheBase.onLrucacheListener() {

                                @Override
                                public void onLrucache(String hasHttpUri,
                                        Object databack, int resultcode,
                                        int requestCode) {

                                    // Packs the returned data, result code and URL into one
                                    // NetResultData, so the handler receives them as a single
                                    // message object.
                                    NetResultData result = new NetResultData();
                                    result.setResult(databack);
                                    result.setResultCode(resultcode);
                                    result.setHttpUrl(hasHttpUri);

                                    ActivityUtils.sendMesage(doWhat, result,
                                            isHandler);
                                }

                                @Override
                                public int onPrepare(String hadHttpUri,
                                        int requestCode) {
                                    // Fixed code 3 for this overload, the cache code the method
                                    // doc refers to.
                                    return 3;
                                }
                            });
                }
            }
        });
    }

    /**
     * 自定义缓存代码代替从缓存结果中获取
     */
    public void netDownLoad(final NetDownData downData,
            final ActionEnum doWhat, final Handler isHandler,
            final int lrucacheCode) {
        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {
                // There is no null check here: downData must be non-null, or getHttpUri throws
                // inside the pool task.
                String httpUrl = downData.getHttpUri();

                lrucacheManager.setLrucacheRes(httpUrl,
                        new LrucacheBase.onLrucacheListener() {

                            @Override
                            public void onLrucache(String hasHttpUri,
                                    Object databack, int resultcode,
                                    int requestCode) {
                                NetResultData result = new NetResultData();
                                result.setResult(databack);
                                result.setResultCode(resultcode);
                                result.setHttpUrl(hasHttpUri);
                                ActivityUtils
                                        .sendMesage(doWhat, result, isHandler);
                            }

                            @Override
                            public int onPrepare(String hadHttpUri,
                                    int requestCode) {
                                // Returns the caller's lrucacheCode unchanged, so the caller
                                // chooses the code LrucacheManager receives for this URL.
                                return lrucacheCode;
                            }
                        });
            }
        });
    }

    /**
     * 外包代码去执行逻辑
     */
    public void netDownLoad(final NetDownData downData,
            final ActionEnum doWhat, final MessageTarget target,
            final Handler isHandler) {

        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {

                // Both a null downData and a null URI take the fallback. With a non-null downData,
                // the private fetch sends a GET to the fixed banner address, not to any URI from
                // downData.
                if (downData == null || downData.getHttpUri() == null) {
                    try {
                        netDownLoad(downData);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (HttpUtilDeprecated.HttpUrlException e) {
                        e.printStackTrace();
                    }
                    // Sends a null result to target and isHandler whatever the fallback fetched.
                    ActivityUtils.sendMesage(doWhat, null, target, isHandler);
                } else {
                    // 构建缓存文件相应的url地址
                    String httpUrl = downData.getHttpUri();
                    lrucacheManager.setLrucacheRes(httpUrl,
                            new LrucacheBase.onLrucacheListener() {

                                @Override
                                public void onLrucache(String hasHttpUri,
                                        Object databack, int resultcode,
                                        int requestCode) {

                                    NetResultData result = new NetResultData();
                                    result.setResult(databack);
                                    result.setResultCode(resultcode);
                                    result.setHttpUrl(hasHttpUri);

                                    ActivityUtils.sendMesage(doWhat, result,
                                            target, isHandler);
                                }

                                @Override
                                public int onPrepare(String hadHttpUri,
                                        int requestCode) {
                                    return 3;
                                }
                            });
                }
            }
        });
    }

    /**
     * Same null handling as the MessageTarget overload above, but onPrepare returns the caller's
     * lrucacheCode instead of 3.
     */
    public void netDownLoad(final NetDownData downData,
            final ActionEnum doWhat, final MessageTarget target,
            final Handler isHandler, final int lrucacheCode) {

        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {

                if (downData == null || downData.getHttpUri() == null) {
                    try {
                        netDownLoad(downData);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (HttpUtilDeprecated.HttpUrlException e) {
                        e.printStackTrace();
                    }
                    ActivityUtils.sendMesage(doWhat, null, target, isHandler);
                } else {
                    // 构建缓存文件相应的url地址
                    String httpUrl = downData.getHttpUri();
                    lrucacheManager.setLrucacheRes(httpUrl,
                            new LrucacheBase.onLrucacheListener() {

                                @Override
                                public void onLrucache(String hasHttpUri,
                                        Object databack, int resultcode,
                                        int requestCode) {

                                    NetResultData result = new NetResultData();
                                    result.setResult(databack);
                                    result.setResultCode(resultcode);
                                    result.setHttpUrl(hasHttpUri);

                                    ActivityUtils.sendMesage(doWhat, result,
                                            target, isHandler);
                                }

                                @Override
                                public int onPrepare(String hadHttpUri,
                                        int requestCode) {
                                    return lrucacheCode;
                                }
                            });
                }
            }
        });
    }

    /**
     * Works like the MessageTarget overloads but with a fixed cache code 5 and no null check, so
     * downData must be non-null.
     */
    public void netFinalDownLoad(final NetDownData downData,
            final ActionEnum doWhat, final MessageTarget target,
            final Handler isHandler) {

        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {
                String httpUrl = downData.getHttpUri();
                lrucacheManager.setLrucacheRes(httpUrl,
                        new LrucacheBase.onLrucacheListener() {

                            @Override
                            public void onLrucache(String hasHttpUri,
                                    Object databack, int resultcode,
                                    int requestCode) {
                                NetResultData result = new NetResultData();
                                result.setResult(databack);
                                result.setResultCode(resultcode);
                                result.setHttpUrl(hasHttpUri);
                                ActivityUtils.sendMesage(doWhat, result, target,
                                        isHandler);
                            }

                            @Override
                            public int onPrepare(String hadHttpUri,
                                    int requestCode) {
                                return 5;
                            }
                        });
            }
        });
    }

    /**
     * 自定义实现他的线程任务
     */
    public void netDownLoad(final Object obj, final onDownRunnable rable) {

        // Runs the caller's callback on a pool worker, passing obj through unchanged.
        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {
                rable.onDownRunnable(obj);
            }
        });

    }

    public void netDownLoad(final onDownRunnable rable) {

        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {
                // This variant always passes null to onDownRunnable.
                rable.onDownRunnable(null);
            }
        });

    }

    /**
     * 带缓存模式权限的下载 可以传网络数据 缓存数据 携带代码 http访问地址 缓存地址 上下文模式 内容网络 本地code
     * 扩展上下文网络访问的继承模式 传参数目的是在 onDownLoad方法内执行网络下载的时候 可以是同一线程继承性操作 而非多线程操作。如果对于要求先后顺序
     * 完全顺序调用另一个网络相亲线程的进行 达不到效果的话 就只能通过这种方法了
     */
    public void netDownLoad(final NetDownData downData,
            onDownLoadFinish downLoadListener) {

        // Permission 0 is the default, the same value deleteLocalLrucache() uses.
        netDownLoad(downData, 0, downLoadListener);

    }

    /**
     * 同上 这较上面多了一个权限代码 带上权限代码 权限代码后期在下载数据的时候有作用
     */
    public void netDownLoad(final NetDownData downData, final int permission,
            final onDownLoadFinish downLoadListener) {

        // When downData or its URI is null the task does nothing, and downLoadListener is never
        // called, so a caller waiting for onDownLoadFinish gets no reply.
        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {
                // 构建缓存
                if (downData != null && downData.getHttpUri() != null) {
                    // 构建缓存文件相应的url地址
                    String httpUrl = downData.getHttpUri();
                    // Unlike the Handler overloads, this call passes permission on to
                    // setLrucacheRes.
                    lrucacheManager.setLrucacheRes(httpUrl, permission,
                            new LrucacheBase.onLrucacheListener() {

                                @Override
                                public void onLrucache(String hasHttpUri,
                                        Object databack, int resultcode,
                                        int requestCode) {
                                    NetResultData result = new NetResultData();

                                    result.setHttpUrl(hasHttpUri);
                                    result.setResultCode(resultcode);
                                    result.setResult(databack);
                                    // Hands back the original downData together with the result
                                    // and the requestCode supplied by LrucacheManager.
                                    downLoadListener.onDownLoadFinish(downData,
                                            result, requestCode);
                                }

                                @Override
                                public int onPrepare(String hadHttpUri,
                                        int requestCode) {
                                    // A true from onDownPerpare maps to code 3 and false maps to
                                    // 4; per the interface doc, true means reading from the local
                                    // cache.
                                    return downLoadListener.onDownPerpare(
                                            hadHttpUri, requestCode) ? 3 : 4;
                                }
                            });
                }
            }
        });
    }

    public void netFinalDownLoad(final NetDownData downData,
            onDownLoadFinish downLoadListener) {
        // Delegates with permission 0.
        netFinalDownLoad(downData, 0, downLoadListener);
    }

    public void netFinalDownLoad(final NetDownData downData,
            final int permission, final onDownLoadFinish downLoadListener) {

        poolManager.startTarget(new Runnable() {

            @Override
            public void run() {
                if (downData != null && downData.getHttpUri() != null) {
                    // 构建缓存文件相应的url地址
                    String httpUrl = downData.getHttpUri();
                    lrucacheManager.setLrucacheRes(httpUrl, permission,
                            new LrucacheBase.onLrucacheListener() {

                                @Override
                                public void onLrucache(String hasHttpUri,
                                        Object databack, int resultcode,
                                        int requestCode) {
                                    NetResultData result = new NetResultData();

                                    result.setHttpUrl(hasHttpUri);
                                    result.setResultCode(resultcode);
                                    result.setResult(databack);
                                    downLoadListener.onDownLoadFinish(downData,
                                            result, requestCode);
                                }

                                @Override
                                public int onPrepare(String hadHttpUri,
                                        int requestCode) {
                                    // Always returns code 5, the same as the Handler
                                    // netFinalDownLoad, so the listener's onDownPerpare is never
                                    // consulted on this path.
                                    return 5;
                                }
                            });
                }
            }
        });
    }

    /** 网络数据下载 */
    private Object netDownLoad(final NetDownData downData)
            throws SocketTimeoutException, HttpUtilDeprecated.HttpUrlException {

        String result = null;
        // A null downData makes no request: the call just blocks the current thread for three
        // seconds and returns null.
        if (downData == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the method still returns null.
                e.printStackTrace();
            }

        } else {

            // The request always targets HttpUrl.ISGO_HTTP_HOME_BANNER whatever downData holds;
            // downData only selects the parse branch through getDownLoadType.
            MyOkHttpUtils.getInstance().sendGet(
                    HttpUrl.ISGO_HTTP_HOME_BANNER, new MyOkHttpUtils.OkCallBack() {

                        @Override
                        public void onSucess(String jsonStr) {
                            if (jsonStr != null) {
                                // Only type 0 is handled. It parses the JSON as BannerData, logs
                                // each banner's getPiclink1 and stores the raw string in
                                // resultjson; any other type leaves resultjson unchanged.
                                switch (downData.getDownLoadType()) {
                                case 0:
                                    // 获取json
                                    // The loop below needs getDatas() to be non-null; otherwise it
                                    // throws inside the callback.
                                    BannerData banner = new Gson().fromJson(jsonStr,
                                            new TypeToken<BannerData>() {
                                            }.getType());
                                    for (BannerData.HttpResultBanner HttpResultBanner : banner
                                            .getDatas()) {
                                        LogUtil.d(TAG,
                                                "banner : "
                                                        + HttpResultBanner
                                                                .getPiclink1());
                                    }
                                    System.out.println("*********************红星点点");
                                    resultjson = jsonStr;
                                    break;
                                default:
                                    break;
                                }
                            }

                        }

                        // Failures are ignored and leave resultjson unchanged.
                        @Override
                        public void onFaile(Exception e) {

                        }
                    });

            // Reads resultjson as it stands when sendGet returns; the callback above writes that
            // field whenever it runs.
            result = resultjson;
        }
        return result;
    }

    /**
     * Callback for arbitrary work queued through netDownLoad(Object, onDownRunnable) or
     * netDownLoad(onDownRunnable).
     */
    public interface onDownRunnable {

        public void onDownRunnable(Object obj);
    }

    /**
     * Listener for the permission-based overloads. netDownLoad asks onDownPerpare first to choose
     * code 3 or 4, while netFinalDownLoad only calls onDownLoadFinish.
     */
    public interface onDownLoadFinish {

        /**
         * 
         * 完成执行 直接跟上返回的结果数据 跟上请求的下载文件
         * 
         * @param downData
         *            下载的数据（包含上层的默认数据以及网络Http访问的url地址）
         * @param resultData
         *            数据访问后跟上的到 文件定位信息 那个文件 页码多少 总页码多少
         * @param requestCode
         *            跟上的请求标识
         */
        public void onDownLoadFinish(NetDownData downData,
                NetResultData resultData, int requestCode);

        /**
         * 下载开始前的工作判断 是从网络 还是本地缓存读取 返回true 就是本地缓存 false就是从网络图片上
         */
        public boolean onDownPerpare(String hadHttpUri, int requestCode);

    }

    public void checkLocalLrucache() {
        // Runs on the caller's thread, not on the pool.
        lrucacheManager.checkNormalFile();
    }

    public long getLocalLrucache() {
        return lrucacheManager.getLocalLrucache();
    }

    public void deleteLocalLrucache() {
        // Uses permission 0, the same default the download overloads use.
        deleteLocalLrucache(0);
    }

    public void deleteLocalLrucache(int permission) {
        lrucacheManager.deleteFile(permission);
    }

    public void destory() {
        // Only the pool is shut down; lrucacheManager is left as it is.
        poolManager.destoryThreadPool();
    }

    public ExecutorThreadManager getPoolManager() {
        return poolManager;
    }

}
