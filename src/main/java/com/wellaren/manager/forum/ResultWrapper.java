package com.wellaren.manager.forum;

/**
 * A forum server's answer: whether it succeeded, its message, and its data.
 */
public final class ResultWrapper<T> {
    public boolean success;
    public String message;
    public T data;

    public ResultWrapper(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
