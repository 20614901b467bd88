package nl.dalvelor.IR;

/**
 * This class is used to indicate "Attribute not found" for IAS queries.
 */
public class IasNoAttr
{
}
