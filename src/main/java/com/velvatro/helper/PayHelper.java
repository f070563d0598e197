/*
 * Connects Google Play Billing, through GoogleBillingUtil, to the Cocos game layer, which it calls
 * back through RGCocosCallbackHelper. setUpSkus registers a fixed product id list and builds the
 * shared static GPPay with purchase and setup listeners. onResume rebuilds GPPay once setup has
 * finished but billing is not ready. PayWithProductId stores a PayInfo and starts a purchase; the
 * purchase listener later reads that PayInfo back and sends a JSON result string to the game.
 * checkLostOrders and getOrderListSize query owned purchases asynchronously, either to resend
 * completed orders or to count them.
 */
package com.velvatro.helper;

import android.content.Intent;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.android.billingclient.api.Purchase;
import com.cocos.helper.RGCocosCallbackHelper;
import com.velvatro.billing.GoogleBillingUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayHelper {
    private static final String TAG = "PayHelper";
    private static PayHelper _instance = null;
    public static final boolean	NeedChoosePay			= false;
    /**
     * Shared billing helper, which stays null until setUpSkus runs. Every price, purchase, query
     * and consume method below dereferences it.
     */
    public static GoogleBillingUtil GPPay				= null;

    /**
     * Per-order values captured when a purchase starts. payExchangeId holds the productid argument
     * of PayWithProductId, not its exchangeid argument.
     */
    public class PayInfo{
        PayInfo(String price, String exchangeId, String currency, String count, String orderId, String env,int productid){
            payPrice = price;
            payExchangeId = exchangeId;
            payCurrency = currency;
            quantity = count;
            this.orderId = orderId;
            paymentEnv = env;
            payproductid = productid;
        }

        String payPrice = null;
        String payExchangeId = null;
        String payCurrency = null;
        String quantity = null;
        String orderId = null;
        String paymentEnv = null;
        int payproductid = 0;

        public String getPayPrice(){
            return payPrice;
        }
        public String getPayExchangeId(){
            return payExchangeId;
        }
        public String getPayCurrency(){
            return payCurrency;
        }
        public String getQuantity(){
            return quantity;
        }
        public String getOrderId(){return orderId;}
        public String getPaymentEnv(){return paymentEnv;}
        public int getPayproductid(){return  payproductid;}
    }

    private static final String CHANNEL_GOOGLE = "googleplay";
    /**
     * A repeated key replaces the earlier PayInfo, and this class removes no entries.
     */
    private Map<String,PayInfo> payInfoMap = new HashMap<String, PayInfo>();
    /**
     * Looks up by key only, so the success listener finds a PayInfo only when the purchased
     * product id equals the testSer key used in PayWithProductId.
     */
    private PayInfo getPayInfo(String _productId){ if(null == _productId) return null; return payInfoMap.get(_productId); }

    public static PayHelper getInstance() {
        if (null == _instance) {
            _instance = new PayHelper();
        }

        return _instance;
    }

    /**
     * -1 means no query result is waiting. getOrderListSize swaps the value back to -1 when it
     * reads it, and the query callback sets it later, possibly from another thread.
     */
    private final AtomicInteger mLastOrderListSize = new AtomicInteger(-1);

    /**
     * bSetUpInProcess starts true and only the setup listener clears it, so onResume will not
     * rebuild billing before the first setup reports back.
     */
    private boolean bSetUpInProcess=true;
    private boolean bSetUpSuccess=false;
    public class RGPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener
    {
        /**  
         * Purchase Success  
         */  
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            Log.e(TAG, "RGPurchaseFinished onPurchaseSuccess!!!!!!!!");
            String payResult = "";
            try {
                // Only the first purchase in the list is reported. An empty list throws here, and
                // the swallowed exception leaves payResult as an empty string, which is still sent
                // to the game.
                Purchase purchase = purchases.get(0);

                // find exchangeId
                List<String> skus = purchase.getProducts();
                String productid = skus.isEmpty() ? "" : skus.get(0);
                PayInfo payInfo = getPayInfo(productid);
                String productId = "";
                if (null != payInfo) {
                    productId = payInfo.getPayExchangeId();
                }

                    //上传验证需要的商店支付结果数据
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put("result", 1);
                    jsonResult.put("pay_method", "googleplay");
                    // Each double quote in the purchase JSON gets a backslash before nesting, so
                    // {"a":1} is stored as {\"a\":1}, and JSONObject.toString then escapes those
                    // characters once more.
                    jsonResult.put("signData", purchase.getOriginalJson().replaceAll("\"", "\\\\\""));
                    jsonResult.put("signature", purchase.getSignature());
                    jsonResult.put("channelOrderId", purchase.getOrderId());
                    jsonResult.put("errMsg", "");
                    jsonResult.put("exchangeId", productId);
                    payResult = jsonResult.toString();

                    // A PURCHASED order is acknowledged unless it already is, and then reported. A
                    // PENDING order shows a message box and returns early, so the game gets no pay
                    // callback for it. Any other state falls through and is reported with result
                    // 1.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            //确认购买
                            GPPay.acknowledgePurchase(purchase);
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        Log.i(TAG, "Purchase pending,need to check");
                        // 挂起订单: 提示用户挂起了
                        RGCocosCallbackHelper.hideWaitingAniView();
                        String hintTitle = "system_131845";
                        String hintMsg ="app_pay_009" ;
                        RGCocosCallbackHelper.openGameMsgBox(hintTitle, hintMsg);
                        return;
                    }

            } catch (Exception e) { }
            //上传pay成功的参数，给cocos---需要
            RGCocosCallbackHelper.PayCallBack(payResult);
        }
        /**  
         * Purchase Fail
         */
        @Override public void onPurchaseFail(int errorResultCode) {
            Log.e(TAG, "RGPurchaseFinished onPurchaseFail!!!!!!!!" + errorResultCode);
            // 购买商品已经拥有，去尝试补单
            if (errorResultCode == 7) {
                // This starts an asynchronous owned-purchase query that resends PURCHASED orders
                // through resendGoodsListCallBack. The failure result below is still sent at once.
                PayHelper.getInstance().checkLostOrders();
            }

            String payResult = "";
            try {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put("result", 0);
                // For example, code 1 produces result 0 with errMsg "GP_ERROR_CODE_1".
                jsonResult.put("errMsg", "GP_ERROR_CODE_" + errorResultCode);
                payResult = jsonResult.toString();
            } catch (Exception e) { }
            //上传pay失败的参数 ，给cocos---需要
            RGCocosCallbackHelper.PayCallBack(payResult);
        }

        @Override
        public void onPurchaseError() {
            // Has the same failure shape as onPurchaseFail, but with a fixed errMsg and no
            // lost-order query.
            String payResult = "";
            try {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put("result", 0);
                jsonResult.put("errMsg", "GP_ERROR_SERVICE_NOT_SETUP");
                payResult = jsonResult.toString();
            } catch (Exception e) { }
            //上传pay失败的参数 ，给cocos---需要
            RGCocosCallbackHelper.PayCallBack(payResult);
            Log.e(TAG, "RGPurchaseFinished onPurchaseError!!!!!!!!");
        }
    }

    /**
     * Only records the setup outcome in the two flags that onResume reads. Fail and error leave
     * the same state, so onResume retries after either one.
     */
    public class RGStartSetUpListener implements GoogleBillingUtil.OnStartSetupFinishedListener
    {
        @Override
        public void onSetupSuccess() {
            bSetUpInProcess=false;
            bSetUpSuccess=true;
            Log.d(TAG, "GBU.Success:"+bSetUpInProcess+","+bSetUpSuccess);
        }

        @Override
        public void onSetupFail(int errorResultCode) {
            bSetUpInProcess=false;
            bSetUpSuccess=false;
            Log.d(TAG, "GBU.Fail:"+bSetUpInProcess+","+bSetUpSuccess);
        }

        @Override
        public void onSetupError() {//异常中调用
            bSetUpInProcess=false;
            bSetUpSuccess=false;
            Log.d(TAG, "GBU.Error:"+bSetUpInProcess+","+bSetUpSuccess);
        }
    }

    /**
     * May run again from onResume. Each call builds a new GPPay, with new listener objects, from
     * the same static product list.
     */
    public void setUpSkus() {
        // add skuDetails
        String[] skus = new String[]{
                "gp.pb.product_1",
                "gp.pb.product_3",
                "gp.pb.product_6",
                "gp.pb.product_8",
                "gp.pb.product_12",
                "gp.pb.product_18",
                "gp.pb.product_25",
                "gp.pb.product_30",
                "gp.pb.product_50",
                "gp.pb.product_60",
                "gp.pb.product_68",
                "gp.pb.product_88",
                "gp.pb.product_98",
                "gp.pb.product_128",
                "gp.pb.product_188",
                "gp.pb.product_298",
                "gp.pb.product_318",
                "gp.pb.product_328",
                "gp.pb.product_588",
                "gp.pb.product_618",
                "gp.pb.product_388",
                "gp.pb.product_480",
                "gp.pb.product_648",
                //IDR
                "gp.pb.product_40",
                "gp.pb.product_45",
                "gp.pb.product_108",
                "gp.pb.product_118",
                "gp.pb.product_148",
                "gp.pb.product_168",
                "gp.pb.product_198"
        };

        GoogleBillingUtil.setSkus(skus, null);

        GPPay = GoogleBillingUtil.getInstance()
                .setOnPurchaseFinishedListener(new RGPurchaseFinishedListener())
                .setOnStartSetupFinishedListener(new RGStartSetUpListener())
                .build(MelraTixHelper.getContext());

        GPPay.setIsAutoConsumeAsync(false);
    }

    //外部购买商品接口
    public void PayWithProductId(String exchangeid,String productid,String payid,int payproductid,String testSer,String res,String payUserName) {
        // Price and currency come from GPPay's cached details for productid. The map key and the
        // product passed to purchaseInApp are testSer, while productid is stored as the PayInfo
        // exchange id.
        String payPrice = String.valueOf(GPPay.getPriceVal(productid));
        String payCurrency = GPPay.getCurrencyCode();
        String quantity = "1";
        PayInfo inst = new PayInfo(payPrice, productid, payCurrency, quantity,payid,res,payproductid);
        payInfoMap.put(testSer,inst);

        GPPay.purchaseInApp(MelraTixHelper.getCurrentActivity(), testSer, productid, payid);
    }

    public String getCurrencyCode(){
       return PayHelper.GPPay.getCurrencyCode();
    }

    // Get price according to productId
    public String getPriceById(String str) {
        // str is only the suffix, so "30" builds "gp.pb.product_30". getPriceByGoodsId takes the
        // full id instead.
        String _key = "gp."+"pb"+".product_"+str;
        String price = GPPay.getSkuPriceById(_key);
        return price;
    }

    public String getPriceValById(String str){
        String _key = "gp."+"pb"+".product_"+str;
        return ""+GPPay.getPriceVal(_key);
    }

    public String getPriceByGoodsId(String goodsId) {
        String price = GPPay.getSkuPriceById(goodsId);
        return price;
    }

    public String getPriceValByGoodsId(String goodsId) {
        return ""+GPPay.getPriceVal(goodsId);
    }

    public String getCurrencyByGoodsId(String goodsId) {
        return GPPay.getCurrencyBySku(goodsId);
    }

    public float getPriceValRate(){
        String _key  = "gp.pb.product_30";//一般不变
        // Divides the stored origin price of product_30 by 30; for example, an origin price of
        // 60.0 gives 2.0.
        return GPPay.getSkuOriginPriceById(_key)/30.0F;//30为原价格
    }

    public String getPriceCodePos(){
        String _key  = "gp.pb.product_30";
        String _price = GPPay.getSkuPriceById(_key);
        Pattern pattern = Pattern.compile("[0-9]*");
        // Tests only the first character of the formatted price. A digit returns "right", meaning
        // the sign follows the amount; anything else returns "left". An empty price string makes
        // charAt throw.
        Matcher isNum = pattern.matcher(""+_price.charAt(0));
        if(!isNum.matches()){
            return "left";
        }
        return "right";
    }
    public String getStoreCurrencySign(){
        String _key  = "gp.pb.product_30";//一般不变
        String _price = GPPay.getSkuPriceById(_key);

        // Strips only runs of digits, so separators and spaces remain: "$4.99" gives "$." and
        // "4,99 €" gives ", €". Only a price made of digits alone falls back to the currency code.
        String currencySign = _price.replaceAll("\\d+","");
        if(!currencySign.isEmpty()) return currencySign;

        String _symbol = getCurrencyCode();
        Currency currency = null;
        try {
            // Currency.getInstance throws for an unknown ISO code or for null, and that path
            // returns the raw code.
            currency = Currency.getInstance(_symbol);
            if (currency == null) return _symbol;
            return currency.getSymbol();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return _symbol;
        }
    }

    public void consumeGoods(String orderid){
        GPPay.doConsumesPurchases();
    }

    public void consumeOneGoods(String productId){
        GPPay.doConsumeSinglePurchase(productId);
    }

    public void consumeOneGoodsBySign(String testSer,String _purchaseData){
        //do nothing
    }


    public void consumeOneGoodsBySku(String exchangeId){
        GPPay.consumePurchaseBySku(exchangeId);
    }

    public static void rg_onActivityResult(int requestCode, int resultCode, Intent data){
    }

    //检查挂单情况，交易过的订单，获取检查补单
    public void checkLostOrders(){

        // The lambda runs when the query finishes, so this method returns before anything is sent.
        // Only PURCHASED orders go to resendGoodsListCallBack, each with an empty exchangeId and
        // its first product id under GPSProductId. The order id list passed to checkNeedConsume
        // includes every purchase, whatever its state.
        GPPay.queryPurchasesInApp(purchaseList -> {
            if (null != purchaseList) {
                Log.d(TAG, "Lost Order purchaseList size ===" + purchaseList.size());
                JSONArray jsonArr = new JSONArray();
                for (Purchase purchase : purchaseList) {
                    if (null == purchase)
                        continue;
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("result", 1);
                            jsonObject.put("pay_method", "googleplay");
                            jsonObject.put("signData", purchase.getOriginalJson().replaceAll("\"", "\\\\\""));
                            jsonObject.put("signature", purchase.getSignature());
                            jsonObject.put("channelOrderId", purchase.getOrderId());
                            jsonObject.put("errMsg", "");
                            jsonObject.put("exchangeId", "");

                            List<String> sids = purchase.getProducts();
                            String productid = sids.isEmpty() ? "" : sids.get(0);

                            jsonObject.put("GPSProductId", productid);
                            jsonArr.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonArr.length() > 0){
                    RGCocosCallbackHelper.resendGoodsListCallBack(jsonArr.toString());
                }

                List<String> purchaseIdList = new ArrayList<>();
                for (Purchase purchase : purchaseList) {
                    purchaseIdList.add(purchase.getOrderId());
                }
                if(!purchaseIdList.isEmpty()){
                    try {
                        String _orderIds = new JSONArray(purchaseIdList).toString();
                        RGCocosCallbackHelper.checkNeedConsume(_orderIds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.d(TAG, "Lost Order payResult===null");
            }
        });
    }

    //查询google的已购订单数量，返回上一次查询的结果，-1为尚无结果
    public int getOrderListSize(){
        // Returns the result of the previous query and starts a new one. For example, the first
        // call returns -1, and once its query finds 2 PURCHASED orders, the next call returns 2. A
        // call made before the query finishes also returns -1, because the value was already
        // swapped out.
        final int mLastOrderListConsumerd = mLastOrderListSize.getAndSet(-1);
        GPPay.queryPurchasesInApp(purchaseList -> {
            if (null != purchaseList) {
                List<String> purchaseIdList = new ArrayList<>();
                for (Purchase purchase : purchaseList) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchaseIdList.add(purchase.getOrderId());
                    }
                }
                final int orderListSize = purchaseIdList.size();
                mLastOrderListSize.set(orderListSize);
            } else {
                mLastOrderListSize.set(0);
            }
        });
        return mLastOrderListConsumerd;
    }

    public void onResume()
    {
        Log.d(TAG, "onResumeCheck:"+bSetUpInProcess+","+bSetUpSuccess);
        // Rebuilds only when setup has finished, whether it succeeded or failed, and GPPay is
        // missing or not ready. While the first setup is still running, nothing happens.
        if( !bSetUpInProcess && (null==GPPay || !GPPay.isReady()) ){//初始化已结束但支付未就绪时，重新初始化
            setUpSkus();
        }
    }
}
