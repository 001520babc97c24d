/*
 * Pairs an Inspection with a template name and an optional base name. Constructors that take or
 * copy an inspection store a clone, but setInspection stores the given instance itself. A template
 * counts as dirty if its own flag is set or its inspection is dirty.
 */
package com.obbelio.data;

public class InspectionTemplate extends DataObject
{
    private Inspection inspection;
    private String name;
    private String baseName;

    public InspectionTemplate()
    {
        inspection = null;
        name = null;
        baseName = null;
    }
    
    /**
     * o must hold an inspection, because its clone call dereferences it; a template from the
     * no-argument constructor has none.
     */
    public InspectionTemplate(InspectionTemplate o)
    {
        super(o);
        inspection = (Inspection) o.inspection.clone();
        name = o.name != null ? new String(o.name) : null;
        baseName = o.baseName != null ? new String(o.baseName) : null;
    }

    public Object clone()
    {
        return new InspectionTemplate(this);
    }
    
    
    public InspectionTemplate(String name)
    {
        inspection = new Inspection();
        this.name = name;
        baseName = null;
    }

    /**
     * Stores a clone, so later edits to the argument do not reach this template.
     */
    public InspectionTemplate(String name, Inspection inspection)
    {
        this.inspection = (Inspection) inspection.clone();
        this.name = name;
        baseName = null;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setBaseName(String baseName)
    {
        this.baseName = baseName;
    }

    public String getBaseName()
    {
        return baseName;
    }

    public boolean isDirty()
    {
        return super.isDirty() || inspection.isDirty();
    }

    public void setInspection(Inspection inspection)
    {
        this.inspection = inspection;
    }

    public Inspection getInspection()
    {
        return inspection;
    }
}

// vim : set ts=8 sts=4 sw=4 et :
