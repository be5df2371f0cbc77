package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

/**
 * Filters items that match a specific time type classification
 * (e.g., "within the last week", "within the last month").
 * <p>This class implements {@link java.util.function.Predicate} to allow
 * functional filtering of items based on the time type of
 * {@link FileModel}.
 */
public class TimeTypeFilter implements Predicate<BaseModel> {

    /**
     * The {@link FileTimeTypeModel} that serves as the reference to determine
     * which items match the criteria.
     *
     * @see DeepCleanDetailActivity.TimeTypeClickListener
     */
    public final FileTimeTypeModel selectedModel;

    /**
     * Constructs the filter with the model used to match items.
     */
    public TimeTypeFilter(DeepCleanDetailActivity.TimeTypeClickListener deepCleanDetailActivity,FileTimeTypeModel selectedModel) {
        // The listener argument is not kept; matches depend only on selectedModel's time type.
        this.selectedModel = selectedModel;
    }

    /**
     * Tests whether a given {@link BaseModel} matches the selected
     * {@link FileTimeTypeModel}.
     *
     * @param baseModel the item to test
     * @return {@code true} if its time classification matches, otherwise {@code false}
     */
    @Override
    public boolean test(BaseModel baseModel) {
        // A null or non-FileModel item yields false. A match needs the same time type number as
        // selectedModel, so type 2 picks every file in the month group.
        return baseModel instanceof FileModel && ((FileModel) baseModel).getTimeType() == selectedModel.getTimeType();
    }
}
