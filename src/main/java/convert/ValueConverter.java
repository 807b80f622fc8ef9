/*
 * Converts values both ways between an entity property type and a stored database type.
 */
package convert;

public interface ValueConverter<P, D>
{
    D convertToDatabaseValue(final P p0);
    
    P convertToEntityProperty(final D p0);
}
