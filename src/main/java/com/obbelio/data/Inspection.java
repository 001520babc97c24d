/*
 * Holds one inspection: its name, general and customer information, photo notes, item states, an
 * ordered list of categories, logo and appendix image entries, attached PDF names, and header
 * bookmark rows derived from the categories. The copy constructor clones each part into new lists
 * and rebuilds the bookmarks instead of copying them. The bookmarks are rebuilt on setCategories,
 * on add and remove of a category, and on every read of getHeaderBookmarksRows. The dirty state is
 * the base flag OR-ed with the categories, both information objects and the item states.
 */
package com.obbelio.data;

import com.obbelio.utils.ColorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class Inspection extends DataObject
{
    /**
     * Inner, not static, so each instance also holds a reference to the Inspection that made it.
     */
    public class SummaryItem
    {
        public String tabName;
        public InspectionItem item;

        SummaryItem(String tabName, InspectionItem item)
        {
            this.tabName = tabName;
            this.item = item;
        }
    }

    private String                              mName;
    private GeneralInformation                  mGeneralInformation;
    private CustomerInformation                 mCustomerInformation;
    private PhotoCaptionItem                    mGeneralInformationPhotoNotes;
    private ItemStates                          itemStates;
    /**
     * Final and changed in place; its order sets the order of the bookmarks.
     */
    private final LinkedList<BaseCategory>      categories;
    /**
     * Cleared and refilled on each rebuild, so a list obtained earlier sees the new rows.
     */
    private final LinkedList<HeaderBookmarksRow> headerBookmarksRows;
    private List<String>                        attachedPdfFiles;
    private LinkedList<NameValuePair>           mImagesLogo;
    private LinkedList<NameValuePair>           mImagesAppendix;

    /**
     * Starts with one logo entry, logo.jpg in the photos folder, and no categories, so there are
     * no bookmark rows until categories are added.
     */
    public  Inspection()
    {
        mName = "";
        mGeneralInformation = new GeneralInformation();
        mCustomerInformation = new CustomerInformation();
        mGeneralInformationPhotoNotes = new PhotoCaptionItem();
        mGeneralInformationPhotoNotes.setName("Information");
        itemStates = new ItemStates();

        categories = new LinkedList<>();

        mImagesLogo = new LinkedList<>();
        mImagesLogo.add(new NameValuePair(ImageManager.PhotoDir + File.separator + "logo.jpg", "Logo image"));

        mImagesAppendix = new LinkedList<>();
        attachedPdfFiles = new ArrayList<>();
        headerBookmarksRows = new LinkedList<>();
    }

    /**
     * Reading o's PDF list through its getter sorts o's list in place as a side effect. Because
     * the bookmarks are rebuilt, the copy gets new random selected colours.
     */
    public Inspection(Inspection o)
    {
        super(o);
        mName = new String(o.mName);
        mGeneralInformation = (GeneralInformation) o.mGeneralInformation.clone();
        mCustomerInformation = (CustomerInformation) o.mCustomerInformation.clone();
        mGeneralInformationPhotoNotes = (PhotoCaptionItem) o.mGeneralInformationPhotoNotes.clone();
        itemStates = o.itemStates.clone();
        categories = new LinkedList<>();
        for (int i = 0; i < o.categories.size(); i++)
        {
            categories.add((BaseCategory) o.categories.get(i).clone());
        }
        mImagesLogo = new LinkedList<>();
        for (int i = 0; i < o.mImagesLogo.size(); i++)
        {
            mImagesLogo.add((NameValuePair) o.mImagesLogo.get(i).clone());
        }
        mImagesAppendix = new LinkedList<>();
        for (int i = 0; i < o.mImagesAppendix.size(); i++)
        {
            mImagesAppendix.add((NameValuePair) o.mImagesAppendix.get(i).clone());
        }
        attachedPdfFiles = new ArrayList<>();
        attachedPdfFiles.addAll(o.getAttachedPdfFiles());

        headerBookmarksRows = new LinkedList<>();

        updateHeaderBookmarksRows();
    }

    /**
     * Each tab costs one slot, and a Safety or Unsat tab costs two. It takes its caption,
     * uppercased, from itemStates and a width of 20% instead of 10%. A new row starts when more
     * than 9 slots are used before a tab is added. Ten plain tabs fit in one row, and the eleventh
     * starts row two. A tab with an empty or null name is skipped, but a skipped Safety or Unsat
     * tab still uses its first slot. The print code uses the category's own name, not the caption.
     */
    private void updateHeaderBookmarksRows()
    {
        headerBookmarksRows.clear();
        HeaderBookmarksRow row = new HeaderBookmarksRow();
        headerBookmarksRows.add(row);

        int tabsOnRawNumber = 0;
        for (BaseCategory category : categories)
        {
            String name = category.getName();
            String shortName;
            String width = "10%";

            if (category instanceof SafetyCategory)
            {
                name = itemStates.getSafetySummaryCaption().toUpperCase();
                shortName = name;
                ++tabsOnRawNumber;
                width = "20%";
            }
            else if (category instanceof UnsatCategory)
            {
                name = itemStates.getUnsatSummaryCaption().toUpperCase();
                shortName = name;
                ++tabsOnRawNumber;
                width = "20%";
            }
            else
            {
                shortName = shortenNameIfNeeds(name);
            }

            if (name == null || name.length() == 0)
            {
                continue;
            }

            if (tabsOnRawNumber > 9)
            {
                row = new HeaderBookmarksRow();
                headerBookmarksRows.add(row);
                tabsOnRawNumber = 0;
            }

            String selectedColor = ColorHelper.getRandomHexColor();
            String printCode = category.getCategoryPrefix() + category.getName();

            row.getBookmarks().add(new HeaderBookmark(name, shortName, "#808080", "#808080", selectedColor,
                selectedColor, width, printCode));

            ++tabsOnRawNumber;
        }
    }

    /**
     * Keeps the length and swaps the last three characters for "...", so "Electrical" (10
     * characters) becomes "Electri...". Shorter names, and null, are returned unchanged.
     */
    private String shortenNameIfNeeds(String name)
    {
        if (name != null && name.length() >= 10)
        {
            return name.substring(0, name.length() - 3) + "...";
        }
        else
        {
            return name;
        }
    }

    public Object clone()
    {
        return new Inspection(this);
    }

    // GeneralInformation
    public GeneralInformation getGeneralInformation()
    {
        return mGeneralInformation;
    }

    /**
     * Marks dirty only when the new value differs by equals from the current one, which must not
     * be null.
     */
    public void setGeneralInformation(GeneralInformation pGeneralInformation)
    {
        updateDirty(!mGeneralInformation.equals(pGeneralInformation));
        mGeneralInformation = pGeneralInformation;
    }

    // CustomerInformation
    public CustomerInformation getCustomerInformation()
    {
        return mCustomerInformation;
    }

    /**
     * Does not touch the dirty flag; isDirty still asks the new object.
     */
    public void setCustomerInformation(CustomerInformation pCustomerInformation)
    {
        mCustomerInformation = pCustomerInformation;
    }

    // General information photo notes
    public PhotoCaptionItem getGeneralInformationPhotoNotes()
    {
        return mGeneralInformationPhotoNotes;
    }

    public void setGeneralInformationPhotoNotes(PhotoCaptionItem mGeneralInformationPhotoNotes)
    {
        this.mGeneralInformationPhotoNotes = mGeneralInformationPhotoNotes;
    }

    public ItemStates getItemStates()
    {
        return itemStates;
    }

    // Categories
    public BaseCategory[] getCategories()
    {
        // A new array each call: reordering it leaves the list alone, but the category objects are
        // shared.
        return categories.toArray(new BaseCategory[0]);
    }

    /**
     * Replaces the contents and rebuilds the bookmarks without marking dirty.
     */
    public void setCategories(BaseCategory[] pCategories)
    {
        categories.clear();
        for (int i = 0; i < pCategories.length; i++)
        {
            categories.add(pCategories[i]);
        }
        updateHeaderBookmarksRows();
    }

    public BaseCategory getCategory(int i)
    {
        return categories.get(i);
    }

    /**
     * Neither marks dirty nor rebuilds; the next getHeaderBookmarksRows call picks up the change.
     */
    public void setCategory(int i, BaseCategory pCategory)
    {
        categories.set(i, pCategory);
    }

    public void addCategory(BaseCategory pCategory)
    {
        categories.add(pCategory);
        updateDirty(true);
        updateHeaderBookmarksRows();
    }

    public void addCategory(BaseCategory pCategory, int index)
    {
        categories.add(index, pCategory);
        updateDirty(true);
        updateHeaderBookmarksRows();
    }

    public void removeCategory(int index)
    {
        categories.remove(index);
        updateDirty(true);
        updateHeaderBookmarksRows();
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Compared before storing; null is stored as "", so getName never returns null.
     */
    public void setName(String pName)
    {
        updateDirty(!mName.equals(pName));
        mName = pName == null ? "" : pName;
    }

    /**
     * The photo notes, image lists and PDF list are not consulted.
     */
    public boolean isDirty()
    {
        return super.isDirty() || isDirty(categories) || mCustomerInformation.isDirty()
            || mGeneralInformation.isDirty() || itemStates.isDirty();
    }

    public void setDirty(boolean pDirty)
    {
        super.setDirty(pDirty);
        setDirty(categories, pDirty);
        mGeneralInformation.setDirty(pDirty);
        mCustomerInformation.setDirty(pDirty);
        itemStates.setDirty(pDirty);
    }

    public LinkedList<NameValuePair> getImagesLogo()
    {
        return mImagesLogo;
    }

    public LinkedList<NameValuePair> getImagesAppendix()
    {
        return mImagesAppendix;
    }

    /**
     * Scans only categories that are instances of Category, in category order, then item order.
     * The match is exact and case-sensitive, and items with a null value never match.
     */
    public LinkedList<SummaryItem> getSummary(String value)
    {
        LinkedList<SummaryItem> summaryItems = new LinkedList<>();
        for (BaseCategory c : categories)
        {
            if (c instanceof Category)
            {
                Category category = (Category) c;
                for (InspectionItem item : category.getInspectionItems())
                {
                    if (item.getValue() != null && item.getValue().equals(value))
                    {
                        summaryItems.add(new SummaryItem(category.getName(), item));
                    }
                }
            }
        }

        return summaryItems;
    }

    /**
     * Sorts the live list in place, ignoring case, on every call; callers get the list itself.
     */
    public List<String> getAttachedPdfFiles()
    {
        Collections.sort(attachedPdfFiles, String.CASE_INSENSITIVE_ORDER);

        return attachedPdfFiles;
    }

    /**
     * Duplicates are allowed; detachPdfFile removes only the first equal entry.
     */
    public void attachPdfFile(String pdf)
    {
        attachedPdfFiles.add(pdf);
    }

    public void detachPdfFile(String pdf)
    {
        attachedPdfFiles.remove(pdf);
    }

    public LinkedList<HeaderBookmarksRow> getHeaderBookmarksRows()
    {
        // Rebuilt so the print codes follow categories renamed since the last rebuild.
        updateHeaderBookmarksRows();
        return headerBookmarksRows;
    }
}

// vim : set ts=8 sts=4 sw=4 et :
