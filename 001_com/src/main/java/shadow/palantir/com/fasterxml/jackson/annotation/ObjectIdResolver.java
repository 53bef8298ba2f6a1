package shadow.palantir.com.fasterxml.jackson.annotation;

/**
 * Interface used for resolver that converts between Object Ids and POJO instances.
 */
public interface ObjectIdResolver
{
    /**
     * Method called after an Object Id has been deserialized
     * and the associated POJO instantiated, to bind the two.
     * 
     * @param id ObjectId for POJO instance being bound; can have value of null
     * @param pojo Object that has been created
     */
    public  void bindItem(ObjectIdGenerator.IdKey id, Object pojo);

    /**
     * Method called to match a referenced Object Id to actual Object.
     * 
     * @param id ObjectId used for lookup, with scope and generator it uses
     * 
     * @return POJO for given ID, if any; or null if none
     */
    public Object resolveId(ObjectIdGenerator.IdKey id);
    
    /**
     * Method used for "forking" a resolver during deserialization, to be used
     * for possibly nested deserialization with a different context.
     * It is acceptable for this method to return <code>this</code>
     * if no state has changed.
     * 
     * @param context Identifying resolution context from deserialization (if any);
     *    <code>null</code> if no per-call context object is specified.
     */
    public ObjectIdResolver newForDeserialization(Object context);
    
    /**
     * Method called to see if other resolver instance is of same type and
     * uses same ObjectId scope, such that it can be used in its place.
     */
    public boolean canUseFor(ObjectIdResolver resolverType);
}
