/*
 * Displays the signed-in user's profile from ConfigData, and its floating button asks
 * DashboardActivity to show the user detail screen. onCreateView binds every view and then calls
 * updateUI, which copies the user's fields into them. updateUI falls back to stored preferences
 * for contact person and distributor name, and loads the profile picture with Ion.
 */
package com.fentatia.haridarshan.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.koushikdutta.ion.Ion;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.utils.MVConstants;
import com.fentatia.haridarshan.utils.Utils;

public class UserProfileFragment extends Fragment implements MVConstants {

    private FloatingActionButton editProfile;
    private TextView contactPersonTextView;
    private TextView ssDistributorNameTextView;
    private TextView totalPointTextView;
    private TextView userNameTextView;
    private TextView emailIDTextView;
    private TextView dobTextView;
    private TextView genderTextView;
    private TextView cityTextView;
    private TextView pincodeTextView;
    private TextView retailOutletTextView;
    ImageView profileImage;

    public UserProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        contactPersonTextView = (TextView) rootView.findViewById(R.id.contact_person);
        ssDistributorNameTextView = (TextView) rootView.findViewById(R.id.ss_distributor_name);
        totalPointTextView  = (TextView) rootView.findViewById(R.id.totalPoints);
        userNameTextView = (TextView) rootView.findViewById(R.id.firstName);
        emailIDTextView = (TextView) rootView.findViewById(R.id.emailId);
        dobTextView = (TextView) rootView.findViewById(R.id.dob);
        genderTextView = (TextView) rootView.findViewById(R.id.gender);
        editProfile = (FloatingActionButton) rootView.findViewById(R.id.editAccount);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).displayUserDetailFragment();

            }
        });
        cityTextView = (TextView) rootView.findViewById(R.id.city);
        pincodeTextView = (TextView) rootView.findViewById(R.id.pinCode);
        retailOutletTextView = (TextView) rootView.findViewById(R.id.retailOutLetName);
        profileImage = (ImageView) rootView.findViewById(R.id.userImage);
        // updateUI runs only after every view is bound, because it writes to all of them.
        updateUI();
        return rootView;
    }

    /**
     * Public so the profile can be refilled from ConfigData again. The fields stay empty while
     * ConfigData has no user.
     */
    public void updateUI(){
        ConfigData data = ConfigData.sharedConfigData();
        if (data.user == null) {
            return;
        }
        // The date of birth passes through Utils.formatDate before display; the other fields are
        // shown as ConfigData holds them.
        dobTextView.setText(Utils.formatDate(data.user.getDob()));
        userNameTextView.setText(data.user.getDisplayName());
        totalPointTextView.setText(data.user.getPoints());
        emailIDTextView.setText(data.user.getEmailId());
        genderTextView.setText(data.user.getGender());
        cityTextView.setText(data.user.getCity());
        pincodeTextView.setText(data.user.getPincode());
        // The retail outlet line shows the display name, the same value as the name line above.
        retailOutletTextView.setText(data.user.getDisplayName());

        // A null contact person on the user falls back to the preference saved under
        // contact_person; the distributor name below follows the same rule with
        // ss_distributor_name.
        if (data.user.getContact_person() != null){
            contactPersonTextView.setText(data.user.getContact_person());
        }else {
            contactPersonTextView.setText(Utils.getDataFromPreference(getActivity(), "contact_person"));
        }

        if (data.user.getSs_distributor_name() != null){
            ssDistributorNameTextView.setText(data.user.getSs_distributor_name());
        }else {
            ssDistributorNameTextView.setText(Utils.getDataFromPreference(getActivity(), "ss_distributor_name"));
        }

        // Load user image
        if (data.user.getUser_image()!=null && data.baseURL != null){
            // The picture URL is baseURL, then /public/thumbs/, then the image name, so an image
            // a.jpg loads from <baseURL>/public/thumbs/a.jpg. The same drawable shows while
            // loading and on error. Without an image name or baseURL, nothing is requested and the
            // view keeps its current picture.
            Ion.with(profileImage)
                    .placeholder(R.drawable.krishna1)
                    .error(R.drawable.krishna1)
                    .load(data.baseURL+"/public/thumbs/"+data.user.getUser_image());
        }
    }
}
