package callback;

/** Selects the items a list operation keeps or removes. */
public interface BeanFilter<T> {
    boolean accept(T item);
}
