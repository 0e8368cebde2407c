package rxstreams;

/**
 * Receives zero or more values, then at most one terminal signal (onError or onComplete).
 */
public interface Observer<T> {

    void onNext(T value);

    void onError(Throwable error);

    void onComplete();
}
