package kd.scm.common.util.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;

public class ExcelUtil {
    /** The header of an entry template: one column per field of the model's entry (seq aside). */
    public static void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) {
        List<String> keys = new ArrayList<>();
        for (Object property : model.getEntryEntity(excelDataEntity.getEntryKey()).getDynamicObjectType().getProperties()) {
            String key = ((IDataEntityProperty) property).getName();
            if (!"seq".equals(key)) {
                keys.add(key);
            }
        }
        excelDataEntity.setColumnKeyList(keys);
        excelDataEntity.setExcelHeader(keys);
    }

    /** Writes the workbook to the file service and hands it to the view as a download. */
    public static void exportExcel(IFormView view, ExcelDataEntity excelDataEntity) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        excelDataEntity.getWorkbook().write(out);
        excelDataEntity.getWorkbook().close();
        String url = "export/" + System.currentTimeMillis() + "/" + excelDataEntity.getFileName();
        view.download(FileServiceFactory.getAttachmentFileService().upload(url, new ByteArrayInputStream(out.toByteArray())));
    }
}
