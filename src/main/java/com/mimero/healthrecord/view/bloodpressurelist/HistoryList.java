/*
 * Adapts a list of blood-pressure readings into list rows showing check time, systolic, diastolic
 * and heart rate. getView inflates a row only when no recycled view is offered, caches its four
 * TextViews in a ViewHolder kept as the view's tag, then refills them for the position. Tapping a
 * row starts Edit_Pressure for that reading's id. The context is cast to Activity to get the
 * inflater, so it must be an Activity.
 */
package com.mimero.healthrecord.view.bloodpressurelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Edit_Pressure;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.tools.DateFormate;

import java.util.ArrayList;
import java.util.List;

public class HistoryList extends BaseAdapter {

   private List<BloodPressure> bloodPressureList;
   private Context context;

   public HistoryList(Context context,List<BloodPressure> bloodPressureList) {
      // A null list is replaced by an empty one so getCount returns 0 instead of failing.
      this.bloodPressureList = bloodPressureList == null ? new ArrayList<BloodPressure>():bloodPressureList;
      this.context = context;
   }

   public void setData(List<BloodPressure> bloodPressureList) {
      // Only swaps the backing list; the caller must call notifyDataSetChanged for the list to
      // redraw.
      this.bloodPressureList = bloodPressureList == null ? new ArrayList<BloodPressure>():bloodPressureList;
   }

   @Override
   public int getCount() {
      return bloodPressureList.size();
   }

   @Override
   public Object getItem(int position) {
      return bloodPressureList.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The position doubles as the id, so ids shift whenever the list is replaced or reordered.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      final BloodPressure bloodPressure = bloodPressureList.get(position);

      ViewHolder holder = null;
      if (convertView == null) {
         LayoutInflater inflater = ((Activity) context).getLayoutInflater();

         holder = new ViewHolder();

         convertView = inflater.inflate(R.layout.item_list_bloodpressure_new, null);
         holder.date =(TextView) convertView.findViewById(R.id.item_bloodpressure_date);
         holder.sys =(TextView) convertView.findViewById(R.id.item_bloodpressure_sys);
         holder.div =(TextView) convertView.findViewById(R.id.item_bloodpressure_dia);
         holder.pluse =(TextView) convertView.findViewById(R.id.item_bloodpressure_plusenum);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }

      holder.date.setText(DateFormate.getInstance().TS2String_dayandtime(bloodPressure.getCheckTime()));
      // intValue() shows the pressures as whole numbers.
      holder.sys.setText(String.valueOf(bloodPressure.getSystolicPressure().intValue()));
      holder.div.setText(String.valueOf(bloodPressure.getDiastolicPressure().intValue()));
      holder.pluse.setText(String.valueOf(bloodPressure.getHeartRate()));

      // A listener is set on every bind so a recycled row opens the reading it currently shows,
      // captured by the final local above.
      convertView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(context , Edit_Pressure.class);
            Bundle bundle = new Bundle();
            bundle.putLong("pressureId", bloodPressure.getBpid() );
            // The id is put in a Bundle under "pressureId", and that Bundle is itself the extra
            // named "pressureId", so the receiver reads the bundle first and then the long.
            intent.putExtra("pressureId", bundle);
            context.startActivity(intent);
         }
      });
      return convertView;
   }

   class ViewHolder {

      public TextView date;
      public TextView sys;
      public TextView div;
      public TextView pluse;
   }






}
