// Stand-in for AndPermission's Action: what runs with the permissions of a request's result.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
