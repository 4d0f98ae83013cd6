/*
 * Callback for poster sections, used to report header taps and item taps along with the section's
 * current content type.
 */
package com.melsadex.join.homed.mobile.widget.view;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

public interface ProgramViewListener
{
	void onHeaderClickListener(TypeListObject.TypeChildren currentType);
	void onItemClickListener(TypeListObject.TypeChildren currentType,
			ProgramListObject.ProgramListItem mProgramListItem);
}
