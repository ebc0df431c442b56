// Stand-in for the CTCC one-click login SDK's result listener.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
