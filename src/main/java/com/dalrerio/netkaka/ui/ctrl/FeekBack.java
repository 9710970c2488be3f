/*
 * A feedback dialog with an opinion field and an optional contact field, sent through the
 * statistics SDK's Collector.comment. The OK button builds the text and turns the hint red if the
 * text is empty; otherwise it shows the progress bar and submits. The SDK callbacks post a message
 * to m_handler, which hides the progress bar, shows a success or failure toast and closes the
 * dialog either way. A flag ignores OK taps while a submit is pending.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrerio.netkaka.R;
import com.gfan.sdk.statistics.Collector;

import org.apache.http.HttpResponse;

public class FeekBack extends AlertDialog {

    private Context m_context;
    
    private View m_view;
    
    private EditText m_editTextBugOpinion;
    private EditText m_editTextRelation;
    private Button m_okButton;
    private Button m_cancelButton;
    private ProgressBar m_progressBar;
    
    private boolean m_isSubmitting;
    
    public FeekBack(Context context) {
        super(context);
        
        m_context = context;
        
        // Inflated without a parent, then installed as the dialog's content by setView.
        m_view = LayoutInflater.from(m_context).inflate(R.layout.feedback_dialog, null);
        
        setIcon(R.drawable.logo);
        
        m_editTextBugOpinion = (EditText)m_view.findViewById(R.id.feekback_edit_bug_opinion);
        m_editTextRelation = (EditText)m_view.findViewById(R.id.feekback_edit_relation);
        m_okButton = (Button)m_view.findViewById(R.id.feekback_ok);
        m_cancelButton = (Button)m_view.findViewById(R.id.feekback_cancel);
        m_progressBar = (ProgressBar)m_view.findViewById(R.id.feekback_progressBar);
        // Hidden until a submit starts.
        m_progressBar.setVisibility(View.INVISIBLE);
        
        m_isSubmitting = false;
        
        setView(m_view);
        
        setComponentsListener();
    }

    protected void setComponentsListener() {
        m_okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Taps are ignored while a submit is pending. The flag is set after the request is
                // handed to Collector and cleared in either callback.
                if(m_isSubmitting){
                    return;
                }
                
                String commentContent = m_editTextBugOpinion.getText().toString();
                // Only the contact text is trimmed; the opinion keeps its spaces, so an opinion
                // made only of spaces still counts as content.
                String relationText = m_editTextRelation.getText().toString().trim();
                // A non-empty contact is put in front: contact "abc" with opinion "slow" gives
                // "abc: slow", and contact "abc" with an empty opinion gives "abc: ", which is not
                // empty and is sent.
                if(!(relationText.trim().equals(""))){
                    commentContent = relationText + ": " + commentContent;
                }
                
                // The text is empty only when both fields give nothing.
                if(commentContent.length() == 0){
                    m_editTextBugOpinion.setHint(R.string.feekback_bug_opinion_tip);
                    int colorMain = m_context.getResources().getColor(R.color.red);
                    m_editTextBugOpinion.setHintTextColor(colorMain);
                }
                else{
                
                    m_progressBar.setVisibility(View.VISIBLE);
                    Collector.comment(m_context, commentContent, new Collector.IResponse() {
                        
                        @Override
                        public void onSuccess(HttpResponse response) {
                            // The callbacks post a message instead of touching the views, so the
                            // UI work runs on m_handler's thread.
                            Message message = Message.obtain();
                            message.what = 1;
                            m_handler.sendMessage(message);
                            m_isSubmitting = false;
                        }
                        
                        @Override
                        public void onFailed(Exception exception) {
                            Message message = Message.obtain();
                            message.what = 2;
                            m_handler.sendMessage(message);
                            m_isSubmitting = false;
                        }
                    });
                    
                    m_isSubmitting = true;
                }
            }
        });
        
        m_cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                 dismiss();
            }
        });
    }
    
    /**
     * Field initializers run before the constructor body, so this handler exists once the dialog
     * is built, bound to the thread that built it. A what of 1 means success and 2 means failure,
     * and both close the dialog.
     */
    final Handler m_handler = new Handler()  
    {  
    
        @Override
        public void handleMessage(Message msg)   
        {   
            super.handleMessage(msg);   
            switch (msg.what)   
            {                     
                case 1:
                {
                    m_progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), R.string.feekback_success, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                break;
                case 2:
                {
                    
                    m_progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), R.string.feekback_failed, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                
                break;
            }
        }   
     };
    public void setDlgTitle(String strTitle)
    {
        this.setTitle(strTitle);
    }
}
