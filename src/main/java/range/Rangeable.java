package range;

/** Marks a type that describes a range of values. */
public interface Rangeable<T> {
}
