/*
 * Base event message holding one optional value, null when built empty.
 */
package framework.event;

/**
 * Description:消息类的基类，携带一个值。
 */
public class Payload<T> {

    private T value;

    public Payload() {

    }

    public Payload(T t) {
        value = t;
    }

    public T getValue() {
        return value;
    }
}
