/*
 * Shows the agreement text read from a raw resource, with agree and not-agree buttons. Agreeing
 * stores the agreement through PrefsUtil and then tells the host activity if it is an
 * ActionListener. Not agreeing goes through onPreviousStep, which calls onReset on a StateListener
 * host.
 */
package app.consent;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belnonex.mobile_phone.atfsite.R;

import listeners.ActionListener;

import app.util.PrefsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AgreementFragment extends BaseFragment {

    private static final String TAG = "AgreementFragment";

    /**
     * Returns without storing anything when the fragment is detached. The flag is stored before
     * the host is told.
     */
    private void onAgreed() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PrefsUtil.setAgreed(activity);
        if (activity instanceof ActionListener) {
            ((ActionListener) activity).onAgreed();
        }
    }

    /**
     * Joins the lines with a newline between them and none at the end, so CRLF endings become LF:
     * "A", CRLF, "B", LF gives "A", LF, "B". Bytes are decoded in the platform's default charset.
     * On an IOException while reading, null is returned and the TextView shows nothing.
     */
    private CharSequence loadAgreementText() {
        Resources res = getActivity().getResources();
        String agreementText = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.agreement_text)));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            if (line != null) {
                sb.append(line);
                line = br.readLine();
                while (line != null) {
                    sb.append("\n");
                    sb.append(line);
                    line = br.readLine();
                }
            }
            agreementText = sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "getAgreementText IOException ", e);
        }finally {
            // Closing is attempted even after a read error; a failure to close is only logged.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "getAgreementText IOException ", e);
            }
        }
        return agreementText;
    }

    private void onNotAgreed() {
        onPreviousStep();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agreement, container, false);
        TextView textView = view.findViewById(R.id.agreementText);
        textView.setText(loadAgreementText());

        view.findViewById(R.id.notAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotAgreed();
            }
        });
        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreed();
            }
        });
        return view;
    }
}
