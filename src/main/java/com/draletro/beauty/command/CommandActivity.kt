/*
 * Screen with a command field, an execute button and a clear label. Executing reads the field,
 * makes sure the text starts with "//", shows a toast, and then passes the text to
 * CommandProcessor along with this activity. findCachedView memoises view lookups by id in a map
 * that is created on first use and emptied by clearViewCache.
 */
package com.draletro.beauty.command

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.gorgeous.liteinternational.lite.R
import com.lemon.app.base.BaseActivity

class CommandActivity : BaseActivity(){

    override fun getLayoutId(): Int {
        return R.layout.activity_command
    }

    override fun initViews(contentView: ViewGroup) {
        val executeBtn = findViewById<View>(R.id.btn_execute) as? Button
        val commandEdit = findViewById<View>(R.id.edit_command) as? EditText
        val clearText = findViewById<View>(R.id.txt_clear) as? TextView
        executeBtn?.setOnClickListener {
            val command = commandEdit?.text?.toString() ?: "";
            // commands are always sent with a leading "//"
            var tempCommand = command
            // For example, "reset" becomes "//reset", "//reset" is sent unchanged, and an empty
            // field sends just "//".
            if (!command.startsWith("//")) {
                tempCommand = "//$command"
            }
            Toast.makeText(this, "boss，命令已执行！！", Toast.LENGTH_SHORT).show()
            CommandProcessor.handleCommand(this, tempCommand)
        }
        clearText?.setOnClickListener(ClearTextClickListener(commandEdit))
    }

    private var viewCache: MutableMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(id: Int): View? {
        var view: View? = null

        if (viewCache == null) {
            viewCache = hashMapOf()
        } else {
            view = viewCache!![id]
        }

        // A lookup that returns null is stored as null, so it is repeated on every call.
        if (view == null) {
            viewCache!![id] = findViewById(id)
            view = viewCache!![id]
        }

        return view
    }
}
