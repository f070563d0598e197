/*
 * Keeps a lazily created singleton that holds a group id and user token set by init. It also holds
 * an OkHttp client, a JSON media type and a cached thread pool that sendRequest hands work to.
 */
package com.velvatro.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class GlowHelper {

    private String mGroupId = null;
    private static GlowHelper _inst = null;
    private String mUserToken = null;
    private final MediaType JSON = MediaType.get("application/json");
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The cached pool creates threads on demand and reuses idle ones, so sendRequest returns
     * without waiting for the submitted work.
     */
    private final ExecutorService ThreadPool = Executors.newCachedThreadPool();

    /**
     * Not synchronized: the null check and the assignment are separate steps, so only calls from a
     * single thread are sure to share one instance.
     */
    public static GlowHelper getInstance(){
        if(_inst == null){
            _inst = new GlowHelper();
        }
        return _inst;
    }
    private GlowHelper(){

    }
    public void init(String ggid,String token){
        this.mGroupId = ggid;
        this.mUserToken = token;
    }

    /**
     *
     *
     * @param gameId 游戏ID,正整型数值
     * @param accountId 游戏侧账号ID
     * @param lng 语言 如 en en-US zh-CN
     * @param top 产品页顶部距离
     */
    public void sendRequest(final int gameId, final int accountId, final String lng, final String top, final boolean bAppend){
                Runnable tempRun = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                ThreadPool.execute(tempRun);


    }

    private void invokeJS(final int gameId, final int accountId, final String lng, final String top,final boolean bAppend){

    }
}
