/*
 * Turns the HTTP layer's two callbacks into a fixed sequence of hooks: onFinish, then onSuccess
 * with the result or onErrorResponse with the whole Response, then afterFinish. The choice depends
 * on whether the code equals AppConstant.RESPONSE_SUCCESS.
 */
package com.ixtevel.itom.volleyrequest;

import app.http.HttpException;

import com.ixtevel.itom.entity.Response;
import com.ixtevel.util.AppConstant;

public abstract class ResponseListener<T> implements app.http.ResponseListener<Response<T>> {
    @Override
    public void onErrorResponse(HttpException e) {
        // A transport failure reaches neither onSuccess nor the Response overload; subclasses see
        // it only through onFinish and afterFinish.
        onFinish();
        afterFinish();
    }

    public void onFinish() {

    }

    public abstract void onSuccess(T responseData);

    public void onErrorResponse(Response<T> errorInfo) {

    }

    public void afterFinish() {

    }

    @Override
    public void onResponse(Response<T> response) {
        onFinish();
        if (response.getCode() == AppConstant.RESPONSE_SUCCESS)
            onSuccess(response.getResult());
        else
            onErrorResponse(response);
        afterFinish();
    }
}
