/*
 * Turns a server response into an Rx stream for use as a flatMap step. Code 0 becomes a one-item
 * Observable that carries the decoded data string. Any other code becomes an error whose message
 * is read from the decoded data as a BaseDao.
 */
package com.CytaVio.remote.retrofit;

import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.retrofit.bean.BaseData;
import com.CytaVio.sdk.LSDK;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 描述:封装Rx处理逻辑
 */

public class RxHelper {

    public static Func1<BaseData, Observable<String>> handleFunc() {
        return new Func1<BaseData, Observable<String>>() {
            @Override
            public Observable<String> call(final BaseData response) {

                // Only code 0 is success, and the decoded data string is emitted as it is, without
                // parsing it again.
                if (response.getCode() == 0) {
                    return createData(response.getDecodeData());
                } else {
                    Gson gson=new Gson();
                    BaseDao baseDao=gson.fromJson(response.getDecodeData(),BaseDao.class);

                    // Code 3 first notifies the SDK through send with event 8, then still ends in
                    // the generic error below.
                    if (response.getCode()==3){
                        LSDK.getInstance().send(8,baseDao.getMsg());
                    }
                    else if (response.getCode()==7){
                        // Code 7 adds the "isEmulator:" prefix to the message so that subscribers
                        // can tell this failure apart from others.
                        return Observable.error(new Error("isEmulator:"+baseDao.getMsg()));
                    }
                    return Observable.error(new Error(baseDao.getMsg()));
                }

            }
        };
    }


    /**
     * 创建成功的数据
     */
    private static <T> Observable<T> createData(final T data) {
        // Each subscription emits the value once and then completes. An exception thrown from
        // onNext is passed to onError.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }


}
