package nl.dalvelor.IR;

/**
 * This class is used to indicate "Class does not exist" for IAS queries.
 */
public class IasNoClass
{
}
