/*
 * Contract pair: views switch among loading, success, failure and no-network states and retry;
 * presenters attach and detach a typed view.
 */
package com.melsadex.join.homed.mobile.base;

public class BaseContract {
    interface BaseView {
        //显示加载界面
        void showLoading();
        //加载成功
        void showSuccess();
        //加载失败界面
        void showFailure();

        //显示无网络界面
        void showNoNet();

        void onRetry();
    }

    interface BasePresenter<T extends BaseView> {
        void attachView(T iView);

        void detachView();
    }
}
