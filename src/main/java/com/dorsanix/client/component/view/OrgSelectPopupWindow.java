/*
 * Builds a popup whose width is given in dp and whose content is a single-choice ListView of the
 * organisations' names, with the entry at currentPosition checked. Tapping any row only dismisses
 * the popup; this class passes the tapped position nowhere, so the caller must learn the choice
 * some other way.
 */
package com.dorsanix.client.component.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the user's organisations, the current one checked; a tap closes it.
 */
public class OrgSelectPopupWindow extends PopupWindow {

    public OrgSelectPopupWindow(Context context, List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO> orgs, int currentPosition, int widthDp) {
        // The dp width is converted to pixels so the popup keeps its size across screen densities,
        // and the height wraps the list.
        super(DensityUtils.dp2px(context, widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        List<String> names = new ArrayList<>();
        // Names keep the order of orgs, so adapter positions match both the indices in orgs and
        // currentPosition.
        for (QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO org : orgs) {
            names.add(org.getName());
        }
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        // This works only because single choice mode was set first; with no choice mode the list
        // keeps no checked state and the mark would not show.
        list.setItemChecked(currentPosition, true);
        list.setOnItemClickListener((parent, view, position, id) -> dismiss());
        setContentView(list);
        // A focusable popup receives key events, so the back key dismisses it.
        setFocusable(true);
    }
}
