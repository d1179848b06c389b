/*
 * Lists the compute shapes a new instance can use, each labelled with its OCPU count and memory.
 * The lowercase EnumSerialization text, such as oc3, is the stored form, so defaults and stored
 * values must use it rather than the constant name.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The set of software shape values supported by the Oracle Cloud Database Service.
 */
public enum Shape
{
    @Label( standard = "OC3 - 1 OCPU, 7.5 GB RAM" )
    @EnumSerialization( primary = "oc3" )
    OC3,

    @Label( standard = "OC4 - 2 OCPU, 15 GB RAM" )
    @EnumSerialization( primary = "oc4" )
    OC4,

    @Label( standard = "OC5 - 4 OCPU, 30 GB RAM" )
    @EnumSerialization( primary = "oc5" )
    OC5,
    
    @Label( standard = "OC6 - 8 OCPU, 60 GB RAM" )
    @EnumSerialization( primary = "oc6" )
    OC6,
    
    @Label( standard = "OC7 - 16 OCPU, 120 GB RAM" )
    @EnumSerialization( primary = "oc7" )
    OC7,
    
    /**
     * Each M shape has twice the memory of the plain shape with the same OCPU count; for example,
     * OC1M has 15 GB against 7.5 GB for OC3, both with 1 OCPU.
     */
    @Label( standard = "OC1M - 1 OCPU, 15 GB RAM" )
    @EnumSerialization( primary = "oc1m" )
    OC1M,
    
    @Label( standard = "OC2M - 2 OCPU, 30 GB RAM" )
    @EnumSerialization( primary = "oc2m" )
    OC2M,
    
    @Label( standard = "OC3M - 4 OCPU, 60 GB RAM" )
    @EnumSerialization( primary = "oc3m" )
    OC3M,
    
    @Label( standard = "OC4M - 8 OCPU, 120 GB RAM" )
    @EnumSerialization( primary = "oc4m" )
    OC4M,
    
    @Label( standard = "OC5M - 16 OCPU, 240 GB RAM" )
    @EnumSerialization( primary = "oc5m" )
    OC5M,

}
